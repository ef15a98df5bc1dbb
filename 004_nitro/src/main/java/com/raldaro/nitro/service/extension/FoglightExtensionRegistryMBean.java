/*
 * Management interface for the extension registry, combining the service, broadcasting,
 * extension-context and extension-broadcaster contracts, with no members of its own.
 */
package com.raldaro.nitro.service.extension;

import com.raldaro.nitro.extension.ExtensionBroadcaster;
import com.raldaro.nitro.extension.ExtensionContext;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.NitrogenBroadcastingService;

public interface FoglightExtensionRegistryMBean extends AbstractNitrogenServiceMBean, NitrogenBroadcastingService, ExtensionContext, ExtensionBroadcaster
{
}
