package com.raldaro.nitro.upgrade.policy;

import com.raldaro.nitro.upgrade.UpgradeTask;

/**
 * Represents an upgrade task step which
 * deals with UpgradeStepContext of type
 * MonitoringPolicyUpgradeStepContext.
 */
public abstract class MonitoringPolicyUpgradeTask implements UpgradeTask<MonitoringPolicyUpgradeStepContext> {
}
