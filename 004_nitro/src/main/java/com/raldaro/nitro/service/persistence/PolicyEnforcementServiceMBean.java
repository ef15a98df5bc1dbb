/*
 * Management interface exposing the persist-observations action name on top of the base service's
 * management operations.
 */
package com.raldaro.nitro.service.persistence;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface PolicyEnforcementServiceMBean
    extends AbstractNitrogenServiceMBean
{
    String getPersistObservationsActionName();

    void setPersistObservationsActionName( String persistObservationsActionName );
}
