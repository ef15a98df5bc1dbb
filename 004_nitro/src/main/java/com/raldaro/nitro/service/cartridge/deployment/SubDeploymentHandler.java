package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.service.cartridge.api.FederateDeployType;

/**
 * Base for handlers that register with the cartridge handler under getType() on start and
 * deregister on stop.
 */
public abstract class SubDeploymentHandler extends DeploymentHandlerSupport implements SubDeploymentHandlerMBean
{
   private CartridgeDeploymentHandler mCartridgeHandler;

   public static final String DEPLOY_NOTIFICATION = "com.raldaro.nitro.service.cartridge.deployment.SubDeploymentHandler.deploy";
   public static final String UNDEPLOY_NOTIFICATION = "com.raldaro.nitro.service.cartridge.deployment.SubDeploymentHandler.undeploy";

   protected CartridgeDeploymentHandler getCartridgeHandler()
   {
      return mCartridgeHandler;
   }

   public void setCartridgeHandler(CartridgeDeploymentHandler cartridgeHandler)
   {
      mCartridgeHandler = cartridgeHandler;
   }

   @Override
   protected void startService() throws Exception
   {
      // setCartridgeHandler must have been called first, or startup fails with a
      // NullPointerException.
      mCartridgeHandler.registerDeploymentHandler(getType(),this);

      super.startService();
   }

   @Override
   protected void stopService() throws Exception
   {
      // Deregisters only the getType() name; an alias registered by a subclass stays registered.
      mCartridgeHandler.deregisterDeploymentHandler(getType(),this);
   }

   /**
    * This method must be overriden by all sub classes and return a simple string
    * descriptor that will be used to reference it from the main cartridge deploy
    * file.
    *
    * @return The type of this handler.
    */
   public abstract String getType();

   /**
    * Returns ALWAYS_DEPLOY by default.
    */
   public FederateDeployType getDefaultFederateDeployType()
   {
      return FederateDeployType.ALWAYS_DEPLOY;
   }
}
