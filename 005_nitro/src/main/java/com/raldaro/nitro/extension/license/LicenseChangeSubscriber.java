package com.raldaro.nitro.extension.license;

/**
 * Interface to be implemented by objects that subscribe to license changed notifications
 * 
 */
public interface LicenseChangeSubscriber
{
    /**
     * Callback triggered when some server features licensing changes
     */
    void onServerFeaturesLicensingChange();
}
