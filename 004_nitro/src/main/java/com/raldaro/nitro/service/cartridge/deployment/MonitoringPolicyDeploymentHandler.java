/*
 * Feeds each file item of a cartridge component to the monitoring-policies deployment service,
 * tagged with the cartridge's name and version, and removes the items the same way on undeploy.
 * deploy and undeploy walk the component's item list in order, skip entries that resolve to
 * directories, open a stream per file and choose the service call from the Deployment flags. The
 * service reference is injected through the setter and must be set before either method runs.
 * startService also registers the handler under a second type name.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.FederateDeployType;
import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeployment;
import com.raldaro.nitro.service.sl.interfaces.deployment.MonitoringPoliciesDeploymentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class MonitoringPolicyDeploymentHandler extends PersistentSubDeploymentHandler implements MonitoringPolicyDeploymentHandlerMBean
{
   private static final LogCategory CAT = LogCategory.getInstance(MonitoringPolicyDeploymentHandler.class);
   private static final String TYPE = "Monitoring Policy";
   /**
    * Each entry joins a number and a file-name suffix with a colon; this class itself never reads
    * the array.
    */
   public static final String[] ENHANCED_SUFFIXES = { 
      "500:monitoring-policy.xml",
      "501:agent-config.xml"
      };
   
   
   /**
    * Stays null until setMonitoringPoliciesDeployment is called, and deploy and undeploy use it
    * without a null check.
    */
   private MonitoringPoliciesDeployment mMonitoringPoliciesDeployment;
   
   @Override
   protected void deploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException
   {
      List<Item> itemList = component.getItems();

      // Items are handed over one at a time, so if a later item fails, earlier items have already
      // reached the service; deployPersistent in the superclass then never marks the component
      // deployed.
      for (Item item : itemList)
      {
         String itemName = item.getName();
         // Item names resolve relative to componentDir, so a name such as policies/cpu.xml points
         // into a subfolder of the expanded component.
         File itemFile = new File(componentDir, itemName);

         // A directory entry has no content to stream, so it is passed over instead of failing in
         // FileInputStream.
         if (itemFile.isDirectory())
         {
            continue;
         }
         
         FileInputStream in = null;
         try
         {
            in = new FileInputStream(itemFile);
            
            if (deployment.isForceDeploy())
            {
               this.getMonitoringPoliciesDeployment().forceDeploy(in, cartridge.getIdentity().getName(), cartridge.getIdentity().getVersion());
            }
            else
            {
               this.getMonitoringPoliciesDeployment().deploy(in, cartridge.getIdentity().getName(), cartridge.getIdentity().getVersion());
            }
         }
         catch (FileNotFoundException e)
         {
            throw new CartridgeDeploymentException("File not found at " + itemFile + ": " + e, e);
         }
         catch (IOException ex)
         {
            throw new CartridgeDeploymentException("Unable to import Monitoring Policy from " + itemFile + ": " + ex, ex);
         }
         catch (MonitoringPoliciesDeploymentException e)
         {
            throw new CartridgeDeploymentException("Unable to import Monitoring Policy from " + itemFile + ": " + e, e);
         }
         finally
         {
            // The stream is closed whether the service call succeeded or threw. A failure to close
            // is only logged, so it cannot replace the exception already propagating.
            if (in != null)
            {
               try
               {
                  in.close();
               }
               catch (IOException e)
               {
                  CAT.errorUnexpected("Cannot close input stream for " + itemFile, e);
               }
            }
         }
      }
   }

   @Override
   protected void undeploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException
   {
      List<Item> itemList = component.getItems();

      for (Item item : itemList)
      {
         String itemName = item.getName();
         File itemFile = new File(componentDir, itemName);

         if (itemFile.isDirectory())
         {
            continue;
         }
         
         FileInputStream in = null;
         try
         {
            in = new FileInputStream(itemFile);
            
            // Force takes precedence over the upgrade flag, so a deployment with both flags set is
            // removed with undeployClean, not undeployForUpgrade.
            if (deployment.isForceDeploy())
            {
               this.getMonitoringPoliciesDeployment().undeployClean(in, cartridge.getIdentity().getName(), cartridge.getIdentity().getVersion());
            }
            else if(deployment.isUpgradeUndeploy())
            {
               this.getMonitoringPoliciesDeployment().undeployForUpgrade(in, cartridge.getIdentity().getName(), cartridge.getIdentity().getVersion());
            }
            else
            {
               this.getMonitoringPoliciesDeployment().undeploy(in, cartridge.getIdentity().getName(), cartridge.getIdentity().getVersion());
            }
         }
         catch (FileNotFoundException e)
         {
            // Only a missing file is converted here; anything else thrown by the undeploy calls
            // leaves the method unchanged, after the stream is closed.
            throw new CartridgeDeploymentException("File not found at URL: " + itemFile + ": " + e, e);
         }
         finally
         {
            if (in != null)
            {
               try
               {
                  in.close();
               }
               catch (IOException e)
               {
                  CAT.errorUnexpected("Cannot close input stream for " + itemFile, e);
               }

            }
         }
      }
   }

   public MonitoringPoliciesDeployment getMonitoringPoliciesDeployment()
   {
      return mMonitoringPoliciesDeployment;
   }

   public void setMonitoringPoliciesDeployment(MonitoringPoliciesDeployment monitoringPoliciesDeployment)
   {
      this.mMonitoringPoliciesDeployment = monitoringPoliciesDeployment;
   }

   /**
    * The alias is registered first, then super.startService registers the handler under getType(),
    * so either name reaches this handler. The cartridge handler must be set before start.
    */
   @Override
   protected void startService() throws Exception
   {
      // also register under the "Agent Configuration" alias
      getCartridgeHandler().registerDeploymentHandler("Agent Configuration", this);

      super.startService();
   }

   @Override
   public String getType()
   {
      return TYPE;
   }

   /**
    * Replaces the ALWAYS_DEPLOY default inherited from SubDeploymentHandler.
    */
   @Override
   public FederateDeployType getDefaultFederateDeployType()
   {
      return FederateDeployType.NON_FEDERATE_ONLY_DEPLOY;
   }

}
