/*
 * Runs a component's deploy file as a script each time the component is deployed or undeployed.
 * Both directions share runScript, which reads the file into a string, compiles it through the
 * injected scripting service and runs it. The script receives variables describing the cartridge,
 * the component and the kind of operation, so the script itself decides what to do from isDeploy
 * and isForUpgrade. Read, compile and run failures all surface as CartridgeDeploymentException.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.CommonFileUtil;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.scripting.VariableName;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDescriptor;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class PersistentLifecycleDeploymentHandler extends PersistentSubDeploymentHandler implements PersistentLifecycleDeploymentHandlerMBean
{
   private static final LogCategory CAT = LogCategory.getInstance(PersistentLifecycleDeploymentHandler.class);
   
   private static final String TYPE = "Persistent Cartridge Lifecycle Handler";
   
   /**
    * Names under which getVariables hands values to the script; a script reads its whole context
    * through these six names.
    */
   private static final VariableName VAR_CARTRIDGE_NAME = new VariableName("cartridgeName");
   private static final VariableName VAR_CARTRIDGE_VERSION = new VariableName("cartridgeVersion");
   private static final VariableName VAR_CARTRIDGE_BUILD_ID = new VariableName("cartridgeBuildId");
   private static final VariableName VAR_COMPONENT_NAME = new VariableName("componentName");
   private static final VariableName VAR_IS_DEPLOY = new VariableName("isDeploy");
   private static final VariableName VAR_IS_FOR_UPGRADE = new VariableName("isForUpgrade");
   
   /**
    * Must be set through setScriptingService before any deploy or undeploy, because runScript
    * calls it without a null check.
    */
   private ScriptingServiceMBean mScriptingService;
   
   public void setScriptingService(ScriptingServiceMBean scriptingService)
   {
      mScriptingService = scriptingService;
   }

   @Override
   public String getType()
   {
      return TYPE;
   }

   @Override
   protected void deploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException
   {
      runScript(cartridge, component, componentDir, deployment);
   }

   @Override
   protected void undeploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException
   {
      // Undeploy runs the very same script as deploy; the isDeploy variable is the only way the
      // script tells the two apart.
      runScript(cartridge, component, componentDir, deployment);
   }
   
   private Map<VariableName, Object> getVariables(Cartridge cartridge, Component component, Deployment deployment)
   {
      Map<VariableName, Object> vars = new HashMap<VariableName,Object>(4);
      
      vars.put( VAR_CARTRIDGE_NAME, cartridge.getIdentity().getName() );
      vars.put( VAR_CARTRIDGE_VERSION, cartridge.getIdentity().getVersion() );
      vars.put( VAR_CARTRIDGE_BUILD_ID, cartridge.getIdentity().getBuildId() );
      vars.put( VAR_COMPONENT_NAME, component.getIdentity().getName() );
      vars.put( VAR_IS_DEPLOY, deployment.isDeploy() );
      // True for both halves of an upgrade, so a script cannot separate an upgrade deploy from an
      // upgrade undeploy by this flag alone; isDeploy does that.
      vars.put( VAR_IS_FOR_UPGRADE, deployment.isUpgradeDeploy()||deployment.isUpgradeUndeploy() );
      
      return vars;
   }
   
   private void runScript(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException 
   {
      String scriptText = null;
      FileInputStream fis = null;
      try 
      {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         URL url = component.getDeployFileURL( componentDir );
         String path = url.getPath();
         fis = new FileInputStream( path );
         // The whole file is buffered in memory, and toString() decodes it with the platform
         // default charset.
         IOUtils.copy( fis, baos );
         scriptText = baos.toString();         
      }
      catch (FileNotFoundException e)
      {
         throw new CartridgeDeploymentException( "Cartridge lifecycle script not found.", e );
      }
      catch (IOException e)
      {
         throw new CartridgeDeploymentException( "Error reading lifecycle script.", e );
      }
      finally
      {
         // The stream is closed on success and on both failure paths before compiling starts.
         CommonFileUtil.close( fis );
      }
      
      Script script = null;
      try {
         script = mScriptingService.compileScript( ScriptDescriptor.newDescriptor( scriptText ) );
      }
      catch (ScriptException e)
      {
         throw new CartridgeDeploymentException( "Error compiling cartridge lifecycle script", e );
      }
      // If the scripting service returns no script, the method ends quietly and the operation
      // counts as successful.
      if (script != null)
      {
         try
         {
            // The script runs with no topology object, no arguments, the current time and the
            // variable map. A script error is wrapped so that the caller sees a deployment
            // failure.
            script.run( (TopologyObject)null, new Object[] {}, System.currentTimeMillis(), null, false, getVariables( cartridge, component, deployment ) );
         }
         catch (ScriptException e)
         {
            throw new CartridgeDeploymentException( e );            
         }
      }
   }

}
