/*
 * Supplies a handler for the "Help" component type that accepts such components without doing any
 * work: deploy returns no handler data and undeploy is empty. Its only active rule is in
 * startService, which refuses to start unless the service is registered under the fixed
 * OBJECT_NAME.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;

import java.io.File;

import javax.management.ObjectName;

import org.jboss.mx.util.ObjectNameFactory;

public class OnlineHelpDeploymentHandler extends TransientSubDeploymentHandler implements OnlineHelpDeploymentHandlerMBean
{
   private static final LogCategory CAT = LogCategory.getInstance(OnlineHelpDeploymentHandler.class);

   private static final String dirSuffix = "-exp.war";

   private static final String ONLINE_HELP_DEPLOYMENT_HANDLER_NAME = "com.raldaro.nitro.cartridge.deployment:handler=OnlineHelp";

   /**
    * Built once when the class loads, from the fixed name string; startService compares the
    * service name against it.
    */
   public static final ObjectName OBJECT_NAME = ObjectNameFactory.create(ONLINE_HELP_DEPLOYMENT_HANDLER_NAME);

   private static final String TYPE = "Help";

   public static final String[] ENHANCED_SUFFIXES = {
      "500:-help.jar"
      };

   @Override
   protected Object deploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException
   {
      return null;
   }

   @Override
   protected void undeploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment, Object handlerData) throws CartridgeDeploymentException
   {
   }

   @Override
   public String getType()
   {
      return TYPE;
   }

   @Override
   protected void startService() throws Exception
   {
      // The check runs before super.startService, so a handler under any other name throws
      // IllegalArgumentException and never starts.
      if (!getServiceName().equals(OBJECT_NAME))
      {
         throw new IllegalArgumentException("OnlineHelpDeploymentHanlder must use the following object name:" + OBJECT_NAME.toString());
      }

      super.startService();

   }

   @Override
   protected void stopService() throws Exception
   {
      super.stopService();
   }

}
