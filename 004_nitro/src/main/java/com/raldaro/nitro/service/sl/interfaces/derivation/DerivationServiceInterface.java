package com.raldaro.nitro.service.sl.interfaces.derivation;

import com.raldaro.nitro.service.sl.aop.RequiresConsistentState;
import com.raldaro.nitro.service.sl.aop.SecureInstance;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>Service Interface providing methods to access and manipulate derivation definitions. </p>
 */
public interface DerivationServiceInterface extends EntityLookupSupport {
      
  /**
   * Get derivation info objects
   * 
   * @return Collection of DerivationInfoInterface objects
   */
  @RequiresConsistentState
  public Collection<DerivationInfoInterface> getAllDerivationsInfo() throws DerivationServiceException;
  
  /**
   * Create reference point.
   */
  public DerivationCalculationInterface createDerivationCalculation();
  
  /**
   * Create reference point.
   */
  public DerivationInterface createDerivationDefinition() throws DerivationCreateException;
  
  /**
   * Save object to non-editing state.
   */
  @Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.derivation.DerivationSaveException")
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  public DerivationInterface saveDerivation(DerivationInterface derivation) throws DerivationSaveException;

  /**
   * Delete the derivations with the specified ids.
   */
  @Transactional(rollbackForClassName="com.raldaro.nitro.service.sl.interfaces.derivation.DerivationDeleteException")
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  public void deleteDerivations(Set<String> derivationIds) throws DerivationDeleteException;
  
  /** Return Derivation definition with specified name
   */
  public DerivationInterface getDerivation(String name) throws DerivationNotFoundException;
  
  /**
   * Get the derivation with the version set to getLatest
   * @param derivationId Id of derivation to return
   * @return derivation at latest version
   */
  public DerivationInterface getDerivationVersion(String derivationId) throws DerivationNotFoundException;
  
  /**
   * Get derivation at specified versionTime
   * @param derivationId Id of derivation to return
   * @param versionTime If version time is null the service will return the last version
   * @return derivation at specified versionTime
   */
  public DerivationInterface getDerivation(String derivationId, Date versionTime) throws DerivationNotFoundException;

  /**
   * Get all changes to derivation during specified version time range
   * @param derivationId Id of derivation
   * @param startTime If supplied will determine the start of the time range
   * @param endTime If supplied will determine the end of the time range
   * @return Returns the bi-temporal derivation objects from the oldest previous version before startTime to the latest version before endTime inclusive.
   */
  public List<DerivationInterface> getVersionChanges(String derivationId, Date startTime, Date endTime);
      
  /** Edit derivation definition with specified name
   */
  public DerivationInterface editDerivation(String name) throws DerivationNotFoundException;
}
