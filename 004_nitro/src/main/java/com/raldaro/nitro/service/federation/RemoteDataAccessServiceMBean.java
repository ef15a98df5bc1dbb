/*
 * The MBean view of RemoteDataAccessService.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface RemoteDataAccessServiceMBean extends AbstractNitrogenServiceMBean, RemoteDataAccessor
{

}
