/*
 * Graph node for one version. It holds the steps leaving this version, keyed by target version in
 * ascending order, and that order fixes the order in which the path search tries them.
 */
package com.raldaro.nitro.upgrade;

import java.util.SortedMap;
import java.util.TreeMap;

public class VersionNode
{
    private final Version mVersion;
    private SortedMap<Version, UpgradeStep> mUpgradeSteps = new TreeMap<Version, UpgradeStep>();

    public VersionNode(Version version)
    {
        mVersion = version;
    }

    public Version getVersion()
    {
        return mVersion;
    }

    public SortedMap<Version, UpgradeStep> getUpgradeSteps()
    {
        return mUpgradeSteps;
    }
}
