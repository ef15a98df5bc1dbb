package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;

import java.io.File;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Deploys the jar, then builds a child Spring context from the component's "spring_context"
 * locations, keyed by cartridge and component.
 */
public class SpringDeploymentHandler extends JarDeploymentHandler implements ApplicationContextAware,
                                                                             SpringDeploymentHandlerMBean
{
   private ApplicationContext mParentAppContext;   
   private Map<String, ClassPathXmlApplicationContext> mDeployedAppContexts = 
         new ConcurrentHashMap<String, ClassPathXmlApplicationContext>(4);
   
   @Override
   public String getType()
   {
      return "Spring Jar";
   }

   @Override
   protected Object deploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException
   {
      // do the deploy from the underlying jar deployment handler/
      Object handlerData = super.deploy(cartridge, component, componentDir, deployment);
      
      // Does the component have any uses for app context to be deployed?
      // If so, use spring to do it.
      String context = component.getSingleAttribute("spring_context");      
      if (context != null) {
         // Locations are separated by commas, spaces or tabs; an attribute holding only separators
         // yields an empty location array.
         StringTokenizer tokenizer = new StringTokenizer(context, ", \t");
         String[] contexts = new String[tokenizer.countTokens()];         
         for (int i = 0; i < contexts.length; i++) {
            contexts[i] = tokenizer.nextToken();
         }
         // Keyed by cartridge and component, so each Spring component of a cartridge keeps its own
         // context.
         mDeployedAppContexts.put( cartridge.getIdentity().getIdentfingName() + "-" + component.getIdentity().getName(),
                                   new MyClassPathXmlApplicationContext( contexts, mParentAppContext ) );
      }
      return handlerData;
   }
   
   private class MyClassPathXmlApplicationContext extends ClassPathXmlApplicationContext {
      String s = "done";
      public MyClassPathXmlApplicationContext(String[] contexts, ApplicationContext parentAppContext) {
         super(contexts, parentAppContext);
      }
   }

   @Override
   protected void undeploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment, Object handlerData)
      throws CartridgeDeploymentException
   {
      // A component without "spring_context" has no stored context; only its jar is undeployed.
      ClassPathXmlApplicationContext context = mDeployedAppContexts.remove( cartridge.getIdentity().getIdentfingName() + "-" + component.getIdentity().getName() );
      if (context != null || component.getSingleAttribute("spring_context") == null) {      
         // The context is destroyed before the jar goes, while its classes are still loadable.
         if (context != null) {
            context.destroy();
         }
         // Undeploy the jar that was deployed
         super.undeploy(cartridge, component, componentDir, deployment, handlerData);
      }
      else
      {
         throw new CartridgeDeploymentException("Cannot undeploy " + component + ", it has not been deployed.");
      }
   }

   /**
    * Must be called before deploy so new contexts get the parent; otherwise they are built with a
    * null parent.
    */
   @Override
   public void setApplicationContext(ApplicationContext parentAppContext) throws BeansException
   {
      // Grab the parent app context to create the app context below.
      mParentAppContext = parentAppContext;
   }
}
