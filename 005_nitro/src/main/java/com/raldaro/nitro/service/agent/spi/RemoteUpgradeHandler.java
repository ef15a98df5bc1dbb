/*
 * Versioned remote manager that reports whether it can be upgraded and queries available versions
 * asynchronously. It upgrades to a chosen version and reports the resulting version through
 * progress.
 */
package com.raldaro.nitro.service.agent.spi;

import java.util.Collection;

public interface RemoteUpgradeHandler

	extends RemoteManagerBase, VersionAware

{


	public boolean isUpgradable();


	public void queryAvailableUpgrades(AsyncOperationProgress<Collection<VersionAware>> progress);

	
	public void upgradeTo(VersionAware version, AsyncOperationProgress<VersionAware> progress);


}
