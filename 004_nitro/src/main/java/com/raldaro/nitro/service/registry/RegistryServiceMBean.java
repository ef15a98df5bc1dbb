/*
 * Declares the management interface of the registry service, combining the base service MBean,
 * deployment support and broadcasting contracts with the registry operations. Callers read
 * variables by name, at a date or as version changes over a period, and they save, import and
 * delete variables. Values can be resolved for a topology object, for a topology type or as
 * defaults, either at a point in time or over an interval.
 */
package com.raldaro.nitro.service.registry;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.NitrogenBroadcastingService;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * Extends three contracts, so an implementation must also provide the deployment and broadcasting
 * operations on top of the registry methods below.
 */
public interface RegistryServiceMBean extends AbstractNitrogenServiceMBean,
                                      DeploymentSupport,
                                      NitrogenBroadcastingService {
  public RegistryServiceMBean getInstance();
  public RegistryFactory getRegistryFactory();

  public void resyncWithDatabase();
  public RegistryVariable get(String name);
  public Collection<RegistryVariable> getAll();
  /**
   * Declares RegistryVariableNotFoundException, unlike get(String), whose signature has no checked
   * exception for an unknown name.
   */
  public RegistryVariable getVersion(String name)
                                     throws RegistryVariableNotFoundException;
  public RegistryVariable get(String name, Date date)
                                     throws RegistryVariableNotFoundException;
  public List<RegistryVariable> getVersionChanges(String name, Date start, Date end);
  public Collection<String> getRegistryVariableNames();
  public Collection<String> getRegistryVariableNamesByTopologyType(TopologyType topologyType);
  public Collection<String> getRegistryVariableNamesByTopologyObject(TopologyObject topologyObject);
  public RegistryVariable save(RegistryVariable value)
                               throws RegistryException;
  /**
   * Takes the same input as save plus a bound in milliseconds, so callers must handle
   * TimeoutException as well as RegistryException.
   */
  public RegistryVariable saveAndWait(RegistryVariable value,
                                      long timeoutMs) throws RegistryException,
                                           TimeoutException;
  public RegistryVariable importRegistryVariable(RegistryVariable variable)
                                                 throws RegistryException;
  public void delete(String name) throws RegistryException;
  
  /**
   * Returns a Set, so each referrer name appears at most once.
   */
  public Set<String> findReferrers (String name) throws RegistryException;

  public void deleteAndWait(String name, long timeoutMs)
                                        throws RegistryException,
                                             TimeoutException;
  public void removeAllRegistryVariables() throws RegistryException;

  /**
   * Comes as a pair of overloads, with and without a long timestamp, like the lookup and
   * strictLookup pairs below.
   */
  public Object lookupDefault(String name) throws RegistryException;
  public Object lookupDefault(String name, long timestamp) throws RegistryException;

  public Object lookup(TopologyObject topology, String name)
                       throws RegistryException;
  public Object lookup(TopologyObject topology, String name, long timestamp)
                         throws RegistryException;
  public Object strictLookup(TopologyObject topology, String name)
                               throws RegistryException;
  public Object strictLookup(TopologyObject topology, String name, long timestamp)
                               throws RegistryException;
  /**
   * Takes a TopologyType instead of a TopologyObject, otherwise matching the strictLookup
   * overloads.
   */
  public Object strictLookupByType(TopologyType topologyType, String name)
  throws RegistryException;
  public Object strictLookupByType(TopologyType topologyType, String name, long timestamp)
  throws RegistryException;
  /**
   * The interval form returns a list of DateRangedValue between startTime and endTime, rather than
   * a single Object.
   */
  public List<DateRangedValue> lookup(TopologyObject topology, String name,
                                      long startTime, long endTime)
                                                   throws RegistryException;

  /**
   * Takes the same interval arguments as the ranged lookup but returns DateRangedLookupPath
   * entries instead of values.
   */
  public List<DateRangedLookupPath> lookupForPath(TopologyObject topology,
                                                  String name, long fromtime,
                                                  long totime)
                                                              throws RegistryException;


  public void deployObject(final Object object, final String source, final String id,
                           String version) throws DeploymentSupportException;

  /**
   * Takes an extra allVersions flag that undeployObjectClean does not have.
   */
  public void undeployObject(final Object object, final String source, final String id,
                             String version, boolean allVersions) throws DeploymentSupportException;

  public void undeployObjectClean(final Object object, final String source,
                                  final String id, final String version)
  throws DeploymentSupportException;

  public void importObject(final Object object, String sourceName)
                           throws DeploymentSupportException;
  
  /**
   * These two methods map between a variable's name and its id, in each direction.
   */
  public String getVariableIdFromName(String name);
  public String getVariableNameFromId(String id);

  /**
   * Getter and setter pair for the reference graph update timeout, which the setter's parameter
   * gives in milliseconds.
   */
  public long getReferenceGraphUpdateTimeout();

  public void setReferenceGraphUpdateTimeout(long milliseconds);
}
