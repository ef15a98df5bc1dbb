/*
 * Holds a client upgrade's version and build id, read once from a VersionAware at construction,
 * together with an id that joins the two.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.agent.spi.VersionAware;
import com.raldaro.nitro.service.sl.interfaces.agent.ClientUpgrade;

/**
 * {@inheritDoc}
 */
public class ClientUpgradeImpl implements ClientUpgrade {

    /**
     * Fixed at construction, so later changes to the VersionAware are not reflected here.
     */
    private final String mId;
    private final String mVersion;
    private final String mBuildId;


    /**
     *
     * @param upgradeId the SPI object for a client upgrade
     */
    public ClientUpgradeImpl(VersionAware upgradeId) {
        mVersion = upgradeId.getVersion();
        mBuildId = upgradeId.getBuildId();
        // String.valueOf turns a null part into the text "null", so an id is always built; for
        // example, version 2.1 and build 345 give "2.1#345".
        mId = String.valueOf(mVersion) + "#" + String.valueOf(mBuildId);

    }


    /*
     * {@inheritDoc}
     */
    public String getId() {
        return mId;
    }

    /*
     * {@inheritDoc}
     */
    public String getVersion() {
        return mVersion;
    }

    /*
     * {@inheritDoc}
     */
    public String getBuildId() {
        return mBuildId;
    }

}
