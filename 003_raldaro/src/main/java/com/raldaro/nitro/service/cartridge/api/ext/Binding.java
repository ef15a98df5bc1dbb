package com.raldaro.nitro.service.cartridge.api.ext;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Binding information for a cdt-binding or ext-config element.
 * <cdt-config>
 *    <adapter type="quest:hcm">
 *       <cdt-binding type="F1::OAComponent" file="img:oa-cdt.xml" agent-type="ai.linux"/>
 *    </adapter>
 *    <adapter type="quest:nimbustone">
 *       <cdt-binding type="Host" file="img:oa-cdt.xml"/>
 *       <ext-config file="hco.db" type="oradb" name="servicerealizer"/>
 *    </adapter>
 * </cdt-config>
 */
public final class Binding implements IUnmarshallable, IMarshallable {

   /**
    * Read from "type", but a non-null "agent-type" replaces it.
    */
   private String mType;

   private String mName;

   private String mFileName;

   /**
    * The same two factories as Adapter, since Binding appears in both mappings.
    */
   public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configFactory|com.raldaro.nitro.service.cartridge.api.ext.JiBX_adapter_extension_configFactory|";

   /**
    * Default constructor for JIBX unmarshalling
    */
   public Binding() {
   }

   /**
    * Binding
    *
    * @param type type to file mapping
    * @param fileName file name for the mapping
    */
   public Binding(String type, String fileName) {
      // The name stays null, so the ext-config marshaller omits the "name" attribute.
      this(type, fileName, null);
   }

   /**
    * Constructor for ext-config elements with name
    *
    * @param type type to file mapping
    * @param fileName file name for the mapping
    * @param name name of config type
    */
   public Binding(String type, String fileName, String name) {
      mType = type;
      mFileName = fileName;
      mName = name;
   }

   /**
    * Get the file name.
    *
    * @return file name.
    */
   public String getFileName() {
      return mFileName;
   }

   /**
    * Get the object type name
    *
    * @return object type name
    */
   public String getType() {
      return mType;
   }

   /**
    * Get the name
    *
    * @return name
    */
   public String getName() {
      return mName;
   }
   
   /**
    * Get the agent-type
    * <p/>
    * This is optional, so the default is to return null.  However, it
    * has to be there as an attribute for JiBX unmarshalling.
    *
    * @return null
    */
   private String getAgentType() {
      // Always null, so "agent-type" is never written. After a round trip its value survives only
      // as "type", and the original type is gone.
      return null;
   }
   
   /**
    * A null agent type leaves the "type" value in place.
    */
   private void setAgentType(String agentType) {
	   if(agentType != null) {
		   // currently only to allow binding.agentType overwrite binding.type 
		   mType = agentType;
	   }
   }

   public static  Binding JiBX_cdt_config_newinstance_1_0
    (Binding binding,
     UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (binding == null)
       binding = new Binding();
      return binding;
   }

   public static  Binding JiBX_cdt_config_unmarshalAttr_1_0
    (Binding binding,
     UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(binding);
      // Read "type" before "agent-type". Reversing the order would let "type" overwrite the agent
      // type.
      binding.mType = ctx.attributeText((String)null, "type", null);
      binding.setAgentType(ctx.attributeText((String)null, "agent-type", null));
      // file has to be specified
      binding.mFileName = ctx.attributeText((String)null, "file");
      ctx.popObject();
      return binding;
   }

   public void unmarshal(IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.ext.Binding").unmarshal
       (this, ctx);
   }

   public String JiBX_getName() {
      return "com.raldaro.nitro.service.cartridge.api.ext.Binding";
   }

   public static  void JiBX_cdt_config_marshalAttr_1_0
    (Binding binding,
     MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(binding);
      MarshallingContext ctx3 = ctx;
      // Optional attributes are written only when non-null, mirroring the reads that default to
      // null.
      if (binding.mType != null)
       ctx3 = ctx3.attribute(0, "type", binding.mType);
      if (binding.getAgentType() != null)
       ctx3 = ctx3.attribute(0, "agent-type", binding.getAgentType());
      // file has to be specified
      ctx3.attribute(0, "file", binding.mFileName);
      ctx.popObject();

   }

   public void marshal(IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.ext.Binding").marshal(this, ctx);
   }

   public static  Binding JiBX_adapter_extension_config_unmarshalAttr_1_0
    (Binding binding,
     UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(binding);
      // The ext-config form reads "name" but not "agent-type". The cdt form reads the reverse, so
      // mName stays null there.
      binding.mType = ctx.attributeText((String)null, "type", null);
      binding.mName = ctx.attributeText((String)null, "name", null);
      // file has to be specified
      binding.mFileName = ctx.attributeText((String)null, "file");
      ctx.popObject();
      return binding;
   }

   public static  void JiBX_adapter_extension_config_marshalAttr_1_0
    (Binding binding,
     MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(binding);
      MarshallingContext ctx3 = ctx;
      if (binding.mType != null)
       ctx3 = ctx3.attribute(0, "type", binding.mType);
      if (binding.mName != null)
       ctx3 = ctx3.attribute(0, "name", binding.mName);
      // file has to be specified
      ctx3.attribute(0, "file", binding.mFileName);
      ctx.popObject();

   }
}
