/*
 * Management interface of the storage manager service. It offers factory methods for storage
 * configuration objects, reading and XML merging of the configuration, and registration of storage
 * handlers. It also covers adding, purging and removing timeslices, storage checks at a given
 * time, rollup bookkeeping, and assigning, swapping in, discarding and reclaiming temporary
 * tables.
 */
package com.raldaro.nitro.service.persistence.obs.storage;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.persistence.TimeRange;
import com.raldaro.nitro.service.persistence.obs.config.DatabaseStorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.DefaultStorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.FilesystemStorageDestination;
import com.raldaro.nitro.service.persistence.obs.config.ObservationGeneration;
import com.raldaro.nitro.service.persistence.obs.config.ObservationStorage;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTemporaryTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;
import com.raldaro.nitro.service.persistence.obs.config.StorageConfiguration;
import com.raldaro.nitro.service.persistence.obs.config.StorageDuration;
import com.raldaro.nitro.service.persistence.obs.config.StorageGeneration;
import com.raldaro.nitro.service.persistence.obs.config.TablespaceStorageDestination;
import com.raldaro.nitro.service.sl.interfaces.persistence.TimeUnit;

import java.util.Collection;
import java.util.Set;

public interface StorageManagerServiceMBean extends AbstractNitrogenServiceMBean {
  
  StorageManager createStorageManager();

  StorageConfiguration createStorageConfiguration();
  
  StorageGeneration createStorageGeneration();
  
  /**
   * A storage duration is built from an amount and a time unit.
   */
  StorageDuration createStorageDuration(int value, TimeUnit unit);
  
  DefaultStorageDestination createDefaultStorageDestination();
  
  FilesystemStorageDestination createFilesystemStorageDestination();
  
  DatabaseStorageDestination createDatabaseStorageDestination();
  
  TablespaceStorageDestination createTablesapceStorageDestination();
  
  ObservationStorage createObservationStorage(String schemaName);
  
  ObservationGeneration createObservationGeneration();
  
  /**
   * Both arguments are UTC times in long form: the timeslice timestamp and its creation time.
   */
  ObservationTimeslice createObservationTimeslice(long timestampUTC, long createdUTC);
  
  ObservationTable createObservationTable();
  
  ObservationTemporaryTable createObservationTemporaryTable();
  
  StorageConfiguration getStorageConfiguration();
  
  /**
   * Takes configuration as an XML string and returns a StorageConfiguration; any failure surfaces
   * as a checked Exception.
   */
  StorageConfiguration mergeConfiguration(String configsXml) throws Exception;
  
  /**
   * Handlers are passed in as StorageHandler instances; deregisterHandler takes the same type.
   */
  void registerHandler(StorageHandler storageHandler);
  
  void deregisterHandler(StorageHandler storageHandler);
  
  /**
   * Adds a timeslice to the given generation, stamped with the given UTC creation time, and
   * returns it.
   */
  ObservationTimeslice addTimeslice(ObservationGeneration generation, long createdUTC);
  
  void updateLastPurgeAge(ObservationTimeslice timeslice, long lastPurgeAge);
  
  /**
   * Timeslices are removed by their string id, not by object.
   */
  void removeTimeslice(String timesliceId);
  
  void checkStorage(long timeUTC);
  
  /**
   * This overload takes a minimum sample count; the next one takes an expiry time and a flag
   * allowing partial updates.
   */
  void updateRollupTimestamp(ObservationStorage config, long rollupUTC, long updatedUTC, int minimumSampleCount);
  
  void updateRollupTimestamp(ObservationStorage config, long rollupUTC, long updatedUTC, long expiresUTC, boolean allowPartialUpdates);
  
  /**
   * The excluded time ranges are passed as a set.
   */
  void updateRollupCompletion(ObservationStorage config, Set<TimeRange> excluded);
  
  /**
   * A temporary table is assigned per timeslice and input index.
   */
  ObservationTemporaryTable assignTemporaryTable(ObservationTimeslice timeslice, int inputIndex);
  
  /**
   * Takes a whole collection, so several temporary tables can be swapped in with one call.
   */
  void replaceWithTemporaryTable(Collection<ObservationTemporaryTable> temporaryTables);
  
  void discardTemporaryTable(ObservationTemporaryTable temporaryTable);
  
  /**
   * The maximum idle time is a long passed by the caller.
   */
  void reclaimTemporaryTables(long maxIdleTime);

}
