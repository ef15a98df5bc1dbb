/*
 * Mutable bean recording the primary node, when that record was last updated and a query time; the
 * id starts at 1.
 */
package com.raldaro.nitro.service.persistence.obs.storage;

import java.sql.Timestamp;

public class StorageManager {
  
  private int mId = 1;
  /**
   * Null until set, like the primary node and the query time.
   */
  private Timestamp mLastUpdated;
  private String mPrimaryNode;
  private Timestamp mQueryTime;
  
  public int getId() {
    return mId;
  }
  
  public void setId(int id) {
    mId = id;
  }
  
  public String getPrimaryNode() {
    return mPrimaryNode;
  }

  public void setPrimaryNode(String primaryNode) {
    mPrimaryNode = primaryNode;
  }

  public Timestamp getLastUpdated() {
    return mLastUpdated;
  }

  public void setLastUpdated(Timestamp lastUpdated) {
    mLastUpdated = lastUpdated;
  }
  
  public Timestamp getQueryTime() {
    return mQueryTime;
  }
  
  public void setQueryTime(Timestamp queryTime) {
    mQueryTime = queryTime;
  }
  
  /**
   * Shows only the primary node and last-updated time; the id and query time are left out, and
   * unset fields print as "null".
   */
  public String toString() {
    return "Primary node: " + mPrimaryNode + "; last updated: " + mLastUpdated;
  }

}
