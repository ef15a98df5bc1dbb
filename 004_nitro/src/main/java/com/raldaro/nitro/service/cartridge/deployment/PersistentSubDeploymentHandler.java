package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;

import java.io.File;

/**
 * Implements a class that recognizes the difference between a persistent
 * component and a transient component and handles each case.
 *
 */
public abstract class PersistentSubDeploymentHandler extends SubDeploymentHandler
{
   /**
    * Marks the component deployed only after deploy returns normally; if deploy throws, the flag
    * stays unchanged.
    */
   public final void deployPersistent(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException
   {
      deploy(cartridge, component, componentDir, deployment);
      
      component.setDeployed(true);      
   }

   /**
    * This method must be overriden by all sub classes and it must result in the
    * deployment of the given component.
    *
    * @param cartridge The parent cartridge.
    * @param component The component to be deployed.
    * @param deploymentDir The deployment directory which contains the expanded cartridge.
    * @param deployment The deployment instance associated to the parent cartridge.
    * @throws CartridgeDeploymentException Thrown if something anomalous has occured.
    */
   protected abstract void deploy(Cartridge cartridge, Component component, File deploymentDir, Deployment deployment) throws CartridgeDeploymentException;

   /**
    * The component is marked undeployed even when undeploy throws, so a failed undeploy is never
    * retried as still deployed.
    */
   public final void undeployPersistent(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException
   {
      try
      {
         undeploy(cartridge, component, componentDir, deployment);
      }
      finally
      {
         component.setDeployed(false);
      }
   }

   /**
    * This method must be overriden by all sub classes and it must result in the
    * undeployment of the given component.
    *
    * @param cartridge The parent cartridge.
    * @param component The component to be undeployed.
    * @param componentDir The deployment directory which contains the expanded cartridge.
    * @param deployment The deployment instance associated to the parent cartridge.
    * @throws CartridgeDeploymentException Thrown if something anomalous has occured.
    */
   protected abstract void undeploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException;

   /**
    * Transient deploys skip the deploy hook and only record the component as deployed.
    */
   public final void deployTransient(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException
   {
      registerDeployedComponent(newComponentDeploymentInfo(cartridge, component, componentDir));
   }

   public final void undeployTransient(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException
   {
      registerUndeployedComponent(cartridge, component, componentDir);
   }

   /**
    * This default implementation Returns whether the given component is
    * persistently deployed or not.
    */
   public boolean isDeployed(Cartridge cartridge, Component component, File componentDir)
   {
      // Reads the persistent flag kept by deployPersistent and undeployPersistent.
      return component.isDeployed();
   }

}
