package com.raldaro.nitro.upgrade.policy;

import com.raldaro.nitro.upgrade.UpgradeStepContext;

import org.w3c.dom.Document;

/**
 * The monitoring policy document that the tasks of an upgrade step transform one after another.
 */
public class MonitoringPolicyUpgradeStepContext extends UpgradeStepContext {
    private Document mMonitoringPolicy;

    public Document getMonitoringPolicy() {
        return mMonitoringPolicy;
    }

    public void setMonitoringPolicy(Document monitoringPolicy) {
        mMonitoringPolicy = monitoringPolicy;
    }
}
