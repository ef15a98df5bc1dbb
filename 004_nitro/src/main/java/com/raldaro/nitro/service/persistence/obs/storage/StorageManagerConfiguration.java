/*
 * Mutable bean holding a primary node, a last-updated timestamp and a configuration string; the id
 * starts at 1 and the version at 0.
 */
package com.raldaro.nitro.service.persistence.obs.storage;

import java.sql.Timestamp;

public class StorageManagerConfiguration {

  private int mId = 1;
  private int mVersion;
  private Timestamp mLastUpdated;
  private String mPrimaryNode;
  private String mConfiguration;
  
  public Timestamp getLastUpdated() {
    return mLastUpdated;
  }

  public void setLastUpdated(Timestamp lastUpdated) {
    mLastUpdated = lastUpdated;
  }

  public String getPrimaryNode() {
    return mPrimaryNode;
  }

  /**
   * The given node address is stored as the primary node.
   */
  public void setPrimaryNode(String nodeAddress) {
    mPrimaryNode = nodeAddress;
  }

  public String getConfiguration() {
    return mConfiguration;
  }

  public void setConfiguration(String configuration) {
    mConfiguration = configuration;
  }
}
