package com.raldaro.nitro.service.sl.interfaces.model;

import com.raldaro.nitro.service.sl.aop.SecureInstance;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.util.Collection;

import org.springframework.transaction.annotation.Transactional;

/**
 * Model associations follow a create or edit, then save lifecycle; edits have no effect until
 * saveModelAssociation is called.
 */
public interface IDynamicModelService extends EntityLookupSupport {

  /** Create model association which can then be populated with values and saved or edited. 
   */
  ModelAssociation createModelAssociation();
  
  /** Create constant value association which can be assigned to a model property
   */
  ConstantValue createConstantValue();
  
  /** Create value association based on topology query
   */
  TopologyQuery createTopologyQuery();  

  /** Create value association based on filtered criteria query
   */
  CriteriaQuery createCriteriaQuery();
  
  /** Create a topology query that matches the topology object this model is applicable to.
   */
  InstanceSpecificQuery createInstanceSpecificQuery();
  
  
  /** Save the newly created or edited model association.
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  ModelAssociation saveModelAssociation(ModelAssociation modelAssociation);
  
  /** Provide a non-lazy instance for editing of the model association.
   * @param id The id of the model association that is being edited.
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  ModelAssociation editModelAssociation(java.lang.String id);
  
  /** Delete the nominated model association.
   * @param modelAssociation
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional  
  void deleteModelAssociation(ModelAssociation modelAssociation);
  
  /** Delete the nominated model association.
   * @param id
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional  
  void deleteModelAssociation(java.lang.String id);
  
  /** Get all model associations currently in the system
   */
  Collection<ModelAssociation> getAllModelAssociations();
  
  /** Return a fully populated model association value object for the nominated association.
   * @param id
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.READ)
  ModelAssociation getModelAssociation(java.lang.String id);
  
}
