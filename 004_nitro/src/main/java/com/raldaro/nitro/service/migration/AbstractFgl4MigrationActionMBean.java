/*
 * Marker management interface for migration actions; it adds nothing to the base service MBean.
 */
package com.raldaro.nitro.service.migration;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface AbstractFgl4MigrationActionMBean
      extends AbstractNitrogenServiceMBean
{
}
