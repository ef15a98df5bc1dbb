/*
 * Declares the service interface for storing threshold definitions as writable data objects. It
 * offers save, lookup, existence, count and delete by id or entity, lookup by observation key, and
 * creation of a new definition for a given ThresholdType.
 */
package com.raldaro.nitro.service.threshold;

import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.service.sl.interfaces.ForgeService;
import com.raldaro.wcf.data.wcfdo.WritableDataObject;

@ForgeService(name = "ThresholdRepository")
public interface ThresholdRepository {

  WritableDataObject save(WritableDataObject entity);

  Iterable<WritableDataObject> save(Iterable<? extends WritableDataObject> entities);

  WritableDataObject findOne(String id);

  boolean exists(String id);

  Iterable<WritableDataObject> findAll();

  long count();

  void delete(String id);

  void delete(WritableDataObject entity);

  void delete(Iterable<? extends WritableDataObject> entities);

  void deleteAll();

  WritableDataObject findOneByObservationKey(ObservationKey observationKey);

  WritableDataObject create(ThresholdType thresholdType);
}
