/*
 * The MBean view of RemoteAccessService, combining the service lifecycle with the remote accessor
 * operations.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface RemoteAccessServiceMBean extends AbstractNitrogenServiceMBean, RemoteServiceAccessor
{

}
