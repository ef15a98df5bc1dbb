package com.raldaro.nitro.service.licensing;

/**
 * Subscribers will be notified of changes to the feature licenses.
 *
 */
public interface LicenseChangeSubscriber {
  /**
   * Called after the master license has been rebuilt and published.
   */
  public void onServerFeaturesLicensingChange();
}
