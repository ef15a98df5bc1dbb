package com.raldaro.nitro.service.cartridge.api.installer;

import com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxMungeAdapter;

import java.util.ArrayList;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Utility class that provides automatic marshalling and unmarshalling support
 * for installer deployment data, held as the {@link #installerList} field.
 */
public class InstallerManifest implements IUnmarshallable, IMarshallable {
   /** Current list of loaded {@link InstallerInfo} objects. */
   protected ArrayList<InstallerInfo> installerList = new ArrayList<InstallerInfo>();

   /**
    * Get list of loaded {@link InstallerInfo} objects.
    * 
    * @return collection of installer descriptor objects
    */
   public ArrayList<InstallerInfo> getInstallerList() {
      // Returns the live list, not a copy; changes by the caller alter what is marshalled.
      return installerList;
   }

   /**
    * Add installer descriptor from cartridge deployment file.
    * 
    * @param installer one installer descriptor
    */
   public void addInstallerInfo(InstallerInfo installer) {
      installerList.add(installer);
   }

   /**
    * Create an instance of the object to which data will be unmarshalled.
    * 
    * @param obj current object if available, <code>null</code> if not
    * @param ctx unmarshalling context
    * @return instance of this class
    * @throws JiBXException on unmarshalling error
    */
   public static InstallerManifest JiBX_installer_deployer_jibx_newinstance_1_0(
         InstallerManifest obj,
         UnmarshallingContext ctx) throws JiBXException {
      // Keeps an existing instance so that unmarshalling fills it in place; a new manifest is made
      // only when none is supplied.
      if (obj == null) {
         obj = new InstallerManifest();
      }
      return obj;
   }

   /**
    * Unmarshal all data for the object.
    * 
    * @param obj object to be unmarshalled
    * @param ctx unmarshalling context
    * @return unmarshalled object
    * @throws JiBXException on unmarshalling error
    */
   public static InstallerManifest JiBX_installer_deployer_jibx_unmarshal_1_0(
         InstallerManifest obj,
         UnmarshallingContext ctx) throws JiBXException {
      // The object stays tracked on the context while its list is read and must be popped
      // afterwards, even though an exception here skips the pop.
      ctx.pushTrackedObject(obj);
      // The list is replaced, not merged: the adapter receives the current list as the instance to
      // fill and its result becomes the field.
      obj.installerList = JiBX_cartridge_jibxMungeAdapter.JiBX_installer_deployer_jibx_unmarshal_1_4(JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_newinstance_1_0(obj.installerList,
            ctx),
            ctx);
      ctx.popObject();
      return obj;
   }

   public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
      // The class name must match the binding's mapping name, which is also what JiBX_getName
      // returns.
      ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest").unmarshal(this,
            ctx);
   }

   public String JiBX_getName() {
      return "com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest";
   }

   /**
    * Marshal all data for the object.
    * 
    * @param obj object to be marshalled
    * @param ctx marshalling context
    * @throws JiBXException on marshalling error
    */
   public static void JiBX_installer_deployer_jibx_marshal_1_0(
         InstallerManifest obj,
         MarshallingContext ctx) throws JiBXException {
      // Push and pop bracket the list marshalling so the context sees this manifest as the current
      // object.
      ctx.pushObject(obj);
      JiBX_cartridge_jibxMungeAdapter.JiBX_installer_deployer_jibx_marshal_1_4(obj.installerList,
            ctx);
      ctx.popObject();
   }

   public void marshal(IMarshallingContext ctx) throws JiBXException {
      ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest").marshal(this, ctx);
   }

   /**
    * Names the binding factory that handles this class; it must agree with the compiled binding.
    */
   public static final String JiBX_bindingList =
         "|com.raldaro.nitro.service.cartridge.api.installer.JiBX_installer_deployer_jibxFactory|";

}
