/*
 * Adapts one installer descriptor to the agent-side Installer interface. Descriptor fields such as
 * OS, architecture and version are read straight from the InstallerInfo. The installer file is
 * resolved once, relative to a base directory. Cartridge and component may be null, which makes
 * the object inactive; descriptor getters still work then, but cartridge and component lookups
 * throw IllegalStateException. Equality and hashing use only the id.
 */
package com.raldaro.nitro.service.cartridge.api.installer;

import com.raldaro.nitro.service.agent.spi.Installer;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Used as an interface from the managed service layer to the cartridge
 * management information for a particular <code>&lt;installer&gt;</code>
 * section. When the object is not active, the cartridge and component are
 * unavailable and only a subset of methods may be used.
 */
public class InstallerImpl implements Installer {
   protected final File file;

   protected final InstallerInfo installerInfo;

   protected final Cartridge cartridge;

   protected final Component component;

   protected final String mId;

   public InstallerImpl(String id, InstallerInfo installerInfo,
         Cartridge cartridge, Component component, File base) {
      super();

      this.installerInfo = installerInfo;
      this.cartridge = cartridge;
      this.component = component;
      // The path is fixed here but the file is not opened until getInputStream; for example, base
      // "/deploy" and filename "agent.zip" give "/deploy/agent.zip".
      this.file = new File(base, installerInfo.getFilename());

      mId = id;
   }

   public Cartridge getCartridge() {
      // A null cartridge marks the object as inactive, so callers get an explicit
      // IllegalStateException rather than a null.
      if (cartridge == null) {
         throw new IllegalStateException(
               "Installer object not active, Cartridge unavailable");
      }
      return cartridge;
   }

   public Component getComponent() {
      if (component == null) {
         throw new IllegalStateException(
               "Installer object not active, Component unavailable");
      }
      return component;
   }

   /**
    * @see com.raldaro.nitro.service.agent.spi.Installer#getAttribute(java.lang.String)
    */
   public String getAttribute(String name) {
      // This reads the component field directly rather than through getComponent, so it needs an
      // active object.
      return component.getSingleAttribute(name);
   }

   /**
    * @see com.raldaro.nitro.service.agent.spi.Installer#getInputStream()
    */
   public InputStream getInputStream() throws FileNotFoundException {
      // Each call opens a new stream that the caller owns and must close; a missing file raises
      // FileNotFoundException.
      return new FileInputStream(file);
   }

   public String getID() {
      return mId;
   }

   @Override
   public boolean equals(Object o) {
      if (o != null) {
         // An exact class match is required, so a subclass instance with the same id is not equal.
         if (o.getClass().equals(getClass())) {
            InstallerImpl installer = (InstallerImpl) o;
            return installer.getID().equals(getID());
         }
      }
      return false;
   }

   @Override
   public int hashCode() {
      // This matches equals, since both depend only on the id.
      return getID().hashCode();
   }

   public String getArch() {
      return installerInfo.getArch();
   }

   public String getFilename() {
      return installerInfo.getFilename();
   }

   public String getName() {
      return installerInfo.getName();
   }

   public String getOs() {
      return installerInfo.getOs();
   }

   public String getOsVersion() {
      return installerInfo.getOsVersion();
   }

   public String getLocale() {
      return installerInfo.getLocale();
   }

   public String getVersion() {
      return installerInfo.getVersion();
   }

   public String getType() {
      return installerInfo.getType();
   }

   @SuppressWarnings("unchecked")
   public Collection<? extends AgentType> getAgentTypes() {
      return installerInfo.getAgentTypes();
   }

   public String getCartridgeName() {
      // Going through getCartridge means an inactive object throws IllegalStateException here too.
      return getCartridge().getIdentity().getName();
   }

   public String getCartridgeVersion() {
      return getCartridge().getIdentity().getVersion();
   }

   public String getComponentName() {
      return getComponent().getIdentity().getName();
   }

   public String getComponentVersion() {
      return getComponent().getIdentity().getVersion();
   }
}
