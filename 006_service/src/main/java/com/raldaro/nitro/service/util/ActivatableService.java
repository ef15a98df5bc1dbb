/*
 * Service with a JMX object name that can be activated and deactivated.
 */
package com.raldaro.nitro.service.util;

import javax.management.ObjectName;

public interface ActivatableService
{
    ObjectName getServiceName();
    void activateService() throws Exception;
    void deactivateService() throws Exception;
}
