/*
 * Keeps two registries under one lock: binding files already deployed, each mapped to the Adapter
 * parsed from it, and registered consumers, each with a type, a component and a DeploymentMethod.
 * Deploying or undeploying a binding file stores or removes its Adapter. It then pushes each of
 * the Adapter's bindings to every registered consumer whose type equals the Adapter's type. A
 * consumer that registers later first receives every Adapter already deployed, so it gets the same
 * configuration whether it registers before or after a file. Subclasses supply loadBindings to
 * parse a file and a DeploymentMethod that calls into their consumer type.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.ext.Adapter;
import com.raldaro.nitro.service.cartridge.api.ext.Binding;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jboss.deployment.DeploymentException;

public abstract class AbstractExtensionDeploymentHandler extends TransientSubDeploymentHandler 
implements AbstractExtensionDeploymentHandlerMBean
{

   private static final LogCategory CAT = LogCategory.getInstance(AbstractExtensionDeploymentHandler.class);
   /**
    * Keyed by binding file URL; a URL present here means its Adapter has been stored and pushed to
    * the matching consumers. This map is also the monitor that guards mConfigurableComponents, so
    * both collections change together.
    */
   private final Map<URL, Adapter> mDeployedExtensions = new HashMap<URL, Adapter>(4);
   /**
    * Consumers in registration order; the same component may be listed more than once, for example
    * under two types.
    */
   private final List<ConsumerHolder> mConfigurableComponents = new ArrayList<ConsumerHolder>();
   
    /**
     * Callback that hands one binding to one consumer; deploy is true when adding config and false
     * when withdrawing it. Within this class, isForUpgrade can only be true on the undeploy path,
     * where it is taken from the Deployment's upgrade flag.
     */
    protected interface DeploymentMethod<T> {
        void applyConfig(T component, String bindingType, File configFile, String bindingName, boolean deploy, boolean isForUpgrade);
    }

    /**
     * Non-static inner class that pairs a consumer with the adapter type it accepts and the
     * callback that applies config to it; its fields are final.
     */
    private final class ConsumerHolder <ComponentType> 
    {
        private final String            mType;        
        private final ComponentType     mCompoment;
        private final DeploymentMethod<ComponentType> mMethod;
        
        public ConsumerHolder(String type, ComponentType compoment, DeploymentMethod<ComponentType> method)
        {
            mType      = type;
            mCompoment = compoment;
            mMethod    = method;
        }

        public String            getType()      { return mType;         }
        public ComponentType getCompoment() { return mCompoment;    }
        public DeploymentMethod<ComponentType> getMethod(){ return mMethod;        }

    }


    
    /**
     * Under the same lock as applyBindings, every deployed Adapter is replayed to the new consumer
     * with deploy true before the consumer joins the list, so no file can be deployed in between
     * and be missed or applied twice. If a replay throws, the exception is wrapped in
     * IllegalStateException and the component is not registered, but bindings already replayed to
     * it stay applied.
     */
    protected final <ComponentType> void addComponent(String type, ComponentType component, DeploymentMethod<ComponentType> method) {
        
        synchronized (mDeployedExtensions)
       {
            ConsumerHolder holder = this.new ConsumerHolder(type, component, method);
            for (Map.Entry<URL, Adapter> e : mDeployedExtensions.entrySet())
            {
                try
                {
                   applyBindings(e.getKey(), e.getValue(), holder, true, false);
                }
                catch (Exception ex)
                {
                   throw new IllegalStateException("Unable to apply CDTs: " + ex, ex);
                }
            }
           
                
            
            CAT.debug("addComponent: "+ type + ", "+component);
            mConfigurableComponents.add(holder);
        }
        
    }
    
    /**
     * Matches by identity, not equals, and drops every entry for that component; the component
     * receives no deploy=false calls, so config it already got stays with it. An unknown component
     * is a no-op.
     */
    protected final <ComponentType> void removeComponent(ComponentType component)
    {
        synchronized (mDeployedExtensions)
        {
            for (Iterator<ConsumerHolder> i = mConfigurableComponents.iterator(); i.hasNext();)
            {
                ConsumerHolder holder = i.next();
                if(holder.getCompoment() == component){
                    CAT.debug("removeConfigurableComponent: "+holder.getType()+", "+component);
                    i.remove();
                }
                
            }
        }
    }



    

    /**
     * On any failure other than a DeploymentException, which is thrown before anything of this call
     * is applied, the finally block undeploys, which removes the adapter from the map and
     * unapplies it from consumers; if loading itself failed, that undeploy throws "already
     * undeployed" and the exception is only logged.
     */
    @Override
    protected Object deploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment)
    throws CartridgeDeploymentException
    {
       URL url = null;
       boolean succeed = false;
       try
       {
          url = component.getDeployFileURL(componentDir);
          applyBindings(url, true, false);
          succeed = true;
          // Returns null handler data; undeploy does not read handlerData.
          return null;
       }
       catch (Exception ex)
       {
          // a DeploymentException is thrown before this call stores or applies anything
          succeed = ex instanceof DeploymentException;
          throw new CartridgeDeploymentException("Unable to deploy " + url, ex);
       }
       finally
       {
          // roll back a partially applied deployment
          if (!succeed)
          {
              try
              {
                  undeploy(cartridge, component, componentDir, Deployment.SIMPLE_UNDEPLOY, null);
              }
              catch (Throwable t)
              {
                  CAT.ignoreException("Ignore exception when we revert what we did", t);
              }
          }
       }
    }

    @Override
    protected  void undeploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment, Object handlerData)
    throws CartridgeDeploymentException
{
   URL url = null;
   try
   {
      url = component.getDeployFileURL(componentDir);
      // The Deployment's upgrade flag is forwarded, so consumers can tell an upgrade's undeploy
      // from a plain removal; a URL not in the map throws DeploymentException, which is wrapped
      // here.
      applyBindings(url, false, deployment.isUpgradeUndeploy());
   }
   catch (Exception ex)
   {
      throw new CartridgeDeploymentException("Unable to undeploy " + url, ex);
   }
}


    /**
     * Parses a binding file into an Adapter; called while the lock is held, only for a URL not yet
     * in the map, and its result is stored as returned.
     */
    protected abstract Adapter loadBindings(URL bindingsFile) throws Exception;
    
    /**
     * Check-and-store (or remove) and the fan-out to consumers run in one critical section. On
     * deploy, the Adapter is stored before any consumer is called, so a consumer failure leaves it
     * stored for deploy's rollback to remove. On undeploy, removal comes first, so the file counts
     * as undeployed even if a consumer throws. Example: an Adapter of type "X" with 2 bindings,
     * and consumers of types X, Y and X, gives 4 applyConfig calls.
     */
    public void applyBindings(URL bindingsFile, boolean deploy, boolean isForUpgrade) throws Exception
    {
        Adapter adapter;
        synchronized (mDeployedExtensions)
       {
           if(deploy) {

               // A repeated deploy of the same URL is rejected before loading, which is the
               // DeploymentException that deploy treats as nothing applied.
               if(mDeployedExtensions.get(bindingsFile)!=null) {
                   throw new DeploymentException("CDT bindings already deployed: " + bindingsFile);
               }
               adapter = loadBindings(bindingsFile);
               mDeployedExtensions.put(bindingsFile, adapter);
           } else {

               adapter = mDeployedExtensions.remove(bindingsFile);
               if(adapter == null) {
                   throw new DeploymentException("CDT bindings already undeployed: " + bindingsFile);
               }
           }
                      
           assert adapter != null;
           
           for (ConsumerHolder holder : mConfigurableComponents)
           {
               applyBindings(bindingsFile, adapter, holder, deploy, isForUpgrade);
           }
       }
    }

    /**
     * Skips consumers whose type differs from the Adapter's (case-sensitive equals; a null Adapter
     * type throws NullPointerException). Each binding's file name is resolved against the binding
     * file URL: with file:/c/ext/bindings.xml and conf/a.xml the consumer gets /c/ext/conf/a.xml.
     * Bindings go out in getBindings order, and a throwing consumer stops the remaining ones.
     */
    private void applyBindings(URL cdtBindingsFile, Adapter adapter, ConsumerHolder comp, boolean deploy, boolean isForUpgrade)
    throws Exception
    {
       
       if(!adapter.getType().equals(comp.getType())) {
           return;
       }
       
       for (Binding binding : adapter.getBindings())
       {
          URL fileUrl = new URL(cdtBindingsFile, binding.getFileName());
          CAT.debug("applyBindings: " + deploy +" "+adapter.getType() + " "+comp.getCompoment()+": "+binding.getType() + " "+fileUrl);
          comp.getMethod().applyConfig(comp.getCompoment(), binding.getType(), fileFromURL(fileUrl), binding.getName(), deploy, isForUpgrade);
       }
    }
    /**
     * Only file: URLs are accepted, and getPath is used undecoded, so escapes such as %20 stay in
     * the resulting path.
     */
    private static File fileFromURL(URL url)
    {
       if (!"file".equals(url.getProtocol()))
       {
          throw new IllegalArgumentException("Unsupported URL protocol: " + url.getProtocol());
       }
       return new File(url.getPath());
    }
   
}
