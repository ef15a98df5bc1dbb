/*
 * Adds disableForUpgrade, a separate disable step, to the four lifecycle transitions.
 */
package com.raldaro.nitro.service.sl.interfaces.lifecycle;

public interface UpgradeLifecycleAware extends LifecycleAware {
	public void disableForUpgrade() throws LifecycleException;
}
