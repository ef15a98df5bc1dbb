package com.raldaro.nitro.extension;

import com.raldaro.nitro.service.sl.interfaces.ForgeService;

/**
 * Lookup object for finding Extensions recognized by the {@link ExtensionModel}
 */
@ForgeService(name = "ExtensionLookup")
public interface ExtensionLookup extends com.raldaro.forge.extension.ExtensionLookup {

   /**
    * Get an instance of an Extension object supporting requestedInterface. If there are multiple Extension objects matching the requirements, 
    * and exception will be thrown.
    */
   public abstract <ExtensionType> ExtensionType get(Class<ExtensionType> requestedInterface) 
       throws ExtensionNotAvailableException, ExtensionMultipleInstanceException;

   /**
    * Counts the number of Extension objects registered in the ExtensionPool supporting requestedInterface.
    * 
    * @return the count of registered Extension objects
    */
   public abstract int count(Class<?> requestedInterface);

}
