/*
 * The handler acts as the DeploymentMethod for its own CDTConsumers. Binding files are parsed with
 * the JiBX binding "cdt_config", and each binding whose adapter type matches a consumer is handed
 * to it as a type and a config file.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.cdt.CDTConsumer;
import com.raldaro.nitro.service.cartridge.api.ext.Adapter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IUnmarshallingContext;

public class CDTDeploymentHandler extends AbstractExtensionDeploymentHandler
   implements CDTDeploymentHandlerMBean, AbstractExtensionDeploymentHandler.DeploymentMethod<CDTConsumer>
{
   private static final LogCategory  CAT = LogCategory.getInstance(CDTDeploymentHandler.class);

   public String getType()
   {
      return "CDT";
   }

   /**
    * Goes through addComponent, so CDT files already deployed are replayed to the consumer at
    * once.
    */
   public void addConfigurableComponent(String type, CDTConsumer component)
   {
       addComponent(type, component, this);
   }

   public void removeConfigurableComponent(CDTConsumer component)
   {
       removeComponent(component);
   }
   
   /**
    * bindingName and isForUpgrade are dropped, so CDT consumers get the same call for an upgrade's
    * undeploy as for a plain one.
    */
   public void applyConfig(CDTConsumer component, String bindingType, File configFile, String bindingName, boolean deploy, boolean isForUpgrade)
   {
       CAT.debug("applyCdtBindings: "+deploy+" "+component+": "+bindingType+" "+configFile);

       component.applyCdtConfig(bindingType, configFile, deploy);
   }
   
   @Override
   protected Adapter loadBindings(URL bindingsFile) throws Exception
   {
       return load(bindingsFile);
   }
   
   /**
    * Public and static so a CDT binding file can be parsed outside deployment; the null encoding
    * leaves detection to the parser.
    */
   public static Adapter load(URL cdtBindingsFile) throws Exception {
      IBindingFactory factory = BindingDirectory.getFactory("cdt_config", Adapter.class);
      IUnmarshallingContext uctx = factory.createUnmarshallingContext();
      InputStream is = cdtBindingsFile.openStream();
      Adapter adapter = (Adapter) uctx.unmarshalDocument(is, null);
      is.close();
     return adapter;
  }

}
