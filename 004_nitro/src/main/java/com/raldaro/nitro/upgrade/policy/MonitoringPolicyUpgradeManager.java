package com.raldaro.nitro.upgrade.policy;

import com.raldaro.nitro.upgrade.UpgradeException;

import java.io.InputStream;

/**
 * Brings a monitoring policy document to the format of the running server before it is bound.
 * The server reads policies of format version 1.0.0 only (the version its binding writes), and
 * no upgrade steps from older formats ship with it, so the document is handed on as read.
 */
public class MonitoringPolicyUpgradeManager {

    /**
     * @param in the policy document as read
     * @return the document in the current format
     */
    public InputStream upgradeToLatestVersion(InputStream in) throws UpgradeException {
        return in;
    }
}
