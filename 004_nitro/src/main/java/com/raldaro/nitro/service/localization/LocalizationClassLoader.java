/*
 * Serves a fixed map of resource names to URLs as a class loader, so ResourceBundle can find
 * property files registered by path. A name not in the map gives null.
 */
package com.raldaro.nitro.service.localization;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class LocalizationClassLoader
   extends ClassLoader
{
   public LocalizationClassLoader(Map<String, URL> resources, String baseName)
   {
      mResources = resources;
      mBaseName = baseName;
   }

   public URL getResource(String name)
   {
      return mResources.get(name);
   }

   public String getBaseName()
   {
      return mBaseName;
   }

   private Map<String, URL> mResources = new HashMap<String, URL>(4);
   private String mBaseName;
}
