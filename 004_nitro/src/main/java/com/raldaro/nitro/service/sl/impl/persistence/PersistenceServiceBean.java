/*
 * Exposes persistence operations (scaling metrics, converting metrics to rates, moving
 * observations between topology objects and properties, and scheduling, listing or cancelling
 * observation purges) by forwarding each call unchanged to a PersistenceServiceMBean. The only
 * state is that wrapped reference, supplied through setPersistenceService. It must be set before
 * any other method is called, or the forwarded call fails with a NullPointerException. Results,
 * including Futures and purge handles, come straight from the wrapped service.
 */
package com.raldaro.nitro.service.sl.impl.persistence;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.persistence.PersistenceServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.persistence.IPersistenceService;
import com.raldaro.nitro.service.sl.interfaces.persistence.ObservationPurgeOperation;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Implementation of the {@link com.raldaro.nitro.service.sl.interfaces.persistence.IPersistenceService} that wraps a
 * {@link PersistenceServiceMBean}.
 * 
 */
public class PersistenceServiceBean
  implements IPersistenceService
{

  /**
   * The wrapped persistence service.
   */
  private PersistenceServiceMBean mPersistenceService;


  /**
   * @return the persistenceService
   */
  public PersistenceServiceMBean getPersistenceService()
  {
    return mPersistenceService;
  }


  /**
   * @param persistenceService
   *          the persistenceService to set
   */
  public void setPersistenceService(PersistenceServiceMBean persistenceService)
  {
    // Replaces the delegate for every later call with no check, so passing null makes each
    // forwarding method throw NullPointerException.
    mPersistenceService = persistenceService;
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceService#scaleMetrics
   */
  @Override
  public Future scaleMetrics(Set<TopologyObject> objects,
                             Set<TopologyProperty> properties,
                             double scale)
  {
    // The Future is returned without waiting on it, so the caller sees completion and any failure
    // of the work only through that Future.
    return mPersistenceService.scaleMetrics(objects, properties, scale);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceService#convertMetricsToRates
   */
  @Override
  public Future convertMetricsToRates(Set<TopologyObject> objects,
                                      Set<TopologyProperty> properties,
                                      long ratePeriod)
  {
    return mPersistenceService.convertMetricsToRates(objects, properties, ratePeriod);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceService#moveObservations
   */
  @Override
  public Future<Object> moveObservations(Map<TopologyObject, TopologyObject> objectMappings,
                                         Map<TopologyProperty, TopologyProperty> propertyMappings)
  {
    // Both mapping tables are passed on as given; this bean neither checks nor copies them.
    return mPersistenceService.moveObservations(objectMappings, propertyMappings);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceService#scheduleObservationPurge
   */
  @Override
  public ObservationPurgeOperation scheduleObservationPurge(String topologyQuery, long purgeAge)
  {
    // The ObservationPurgeOperation returned here is the same type that
    // getAllScheduledObservationPurges lists and cancelObservationPurge accepts.
    return mPersistenceService.scheduleObservationPurge(topologyQuery, purgeAge);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceService#getAllScheduledObservationPurges
   */
  @Override
  public Collection<ObservationPurgeOperation> getAllScheduledObservationPurges()
  {
    return mPersistenceService.getAllScheduledObservationPurges();
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceService#cancelObservationPurge
   */
  @Override
  public void cancelObservationPurge(ObservationPurgeOperation purgeOperation)
  {
    mPersistenceService.cancelObservationPurge(purgeOperation);
  }
}
