/*
 * Contract for a storage backend named by a type string: it receives the storage configuration,
 * names tables by destination and sequence number, and creates, drops or truncates those tables.
 */
package com.raldaro.nitro.service.persistence.obs.storage;

import com.raldaro.nitro.service.persistence.obs.config.ObservationStorage;
import com.raldaro.nitro.service.persistence.obs.config.StorageDestination;

public interface StorageHandler {
  
  String getStorageType();
  
  void setConfiguration(ObservationStorage config);
  
  /**
   * The same destination and sequence pair names the table that the create, drop and truncate
   * calls below act on.
   */
  String getTableName(StorageDestination dest, int sequence);
  
  void createTable(StorageDestination dest, int sequence);
  
  void dropTable(StorageDestination dest, int sequence);
  
  void truncateTable(StorageDestination dest, int sequence);

}
