package com.raldaro.nitro.service.licensing;

/**
 * An interface for managing license change subscribers.
 *
 */
public interface LicenseChangeSubscriptionManager {
  /**
   * Subscribers are notified on every rebuild of the master license.
   */
  public void subscribe(LicenseChangeSubscriber subscriber);
  public void unsubscribe(LicenseChangeSubscriber subscriber);
}
