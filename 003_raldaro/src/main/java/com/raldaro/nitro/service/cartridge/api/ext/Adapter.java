/*
 * Holds one adapter's type and its ordered list of Binding entries, and provides the static hooks
 * that the JiBX access classes call to read and write it as XML. Reading runs in a fixed order:
 * the newinstance hook supplies an object, the attribute hook reads "type", and then one of two
 * content hooks reads the bindings. The content hook decides the wrapper element: the cdt-config
 * variant reads <cdt-bindings> and the adapter-extension-config variant reads <ext-bindings>.
 * Writing follows the same order, attribute first and then the wrapper element. The instance
 * methods marshal and unmarshal look up the handler registered under this class name and hand off
 * to it.
 */
package com.raldaro.nitro.service.cartridge.api.ext;

import com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxMungeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Binding information for a adapter element from adapter-extensions.xml.
 * <p/>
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

public final class Adapter implements IUnmarshallable, IMarshallable {
   /**
    * Read from the required "type" attribute; stays null for an instance made with the default
    * constructor until it is unmarshalled.
    */
   private String mType;

   /**
    * Starts empty; unmarshalling replaces it with the list that the helper returns after being
    * handed the current list.
    */
   private ArrayList<Binding> mBindings = new ArrayList<Binding>();

   /**
    * Names the two binding factories, separated by '|', that both map this class.
    */
   public static final String JiBX_bindingList = "|com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configFactory|com.raldaro.nitro.service.cartridge.api.ext.JiBX_adapter_extension_configFactory|";

   /**
    * Default constructor for JIBX unmarshalling
    */
   public Adapter() {
   }

   public Adapter(String type) {
      this.mType = type;
   }

   /**
    * Get the agent-kind for the adapter.
    *
    * @return agent-kind
    */
   public String getType() {
      return mType;
   }

   /**
    * Set of bindings.
    *
    * @return bindings for this adapter
    */
   public List<Binding> getBindings() {
      // Returns the internal list itself, so changes a caller makes show up in this adapter and in
      // what is marshalled.
      return mBindings;
   }

   /**
    * Add a single binding.
    *
    * @param binding the binding to add
    */
   public void addBinding(Binding binding) {
      mBindings.add(binding);
   }

   /**
    * Fills an instance the caller already made in place, and creates a new Adapter only when given
    * null.
    */
   public static  Adapter JiBX_cdt_config_newinstance_1_0
    (Adapter adapter,
     UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (adapter == null)
       adapter = new Adapter();
      return adapter;
   }

   /**
    * attributeText with no default treats "type" as required; popObject must balance the tracked
    * push even though only one attribute is read.
    */
   public static  Adapter JiBX_cdt_config_unmarshalAttr_1_0
    (Adapter adapter,
     UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(adapter);
      adapter.mType = ctx.attributeText((String)null, "type");
      ctx.popObject();
      return adapter;
   }

   /**
    * Called with the cursor inside <adapter>; it steps into <cdt-bindings>, reads the Binding
    * list, and steps past that wrapper's end tag.
    */
   public static  Adapter JiBX_cdt_config_unmarshal_1_0
    (Adapter adapter,
     UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(adapter);
      ctx.parsePastStartTag((String)null, "cdt-bindings");
      adapter.mBindings = JiBX_cartridge_jibxMungeAdapter.JiBX_cdt_config_unmarshal_1_4
       (JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_newinstance_1_2
        (adapter.mBindings, ctx), ctx);
      ctx.parsePastCurrentEndTag((String)null, "cdt-bindings");
      ctx.popObject();
      return adapter;
   }

   /**
    * The lookup key must equal JiBX_getName, or no handler is found for this object.
    */
   public void unmarshal(IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.getUnmarshaller("com.raldaro.nitro.service.cartridge.api.ext.Adapter").unmarshal
       (this, ctx);
   }

   public String JiBX_getName() {
      return "com.raldaro.nitro.service.cartridge.api.ext.Adapter";
   }

   public static  void JiBX_cdt_config_marshalAttr_1_0
    (Adapter adapter,
     MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(adapter);
      ctx.attribute(0, "type", adapter.mType);
      ctx.popObject();

   }

   /**
    * ctx3 is the context returned by startTag, and it closes the same <cdt-bindings> wrapper after
    * the bindings are written.
    */
   public static  void JiBX_cdt_config_marshal_1_0
    (Adapter adapter,
     MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(adapter);
      MarshallingContext ctx3 = ctx.startTag(0, "cdt-bindings");
      JiBX_cartridge_jibxMungeAdapter.JiBX_cdt_config_marshal_1_4
       (adapter.mBindings, ctx);
      ctx3.endTag(0, "cdt-bindings");
      ctx.popObject();

   }

   public void marshal(IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.getMarshaller("com.raldaro.nitro.service.cartridge.api.ext.Adapter").marshal(this, ctx);
   }

   /**
    * Identical to the cdt-config content hook except that the wrapper element is <ext-bindings>.
    */
   public static  Adapter JiBX_adapter_extension_config_unmarshal_1_0
    (Adapter adapter,
     UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(adapter);
      ctx.parsePastStartTag((String)null, "ext-bindings");
      adapter.mBindings = JiBX_cartridge_jibxMungeAdapter.JiBX_cdt_config_unmarshal_1_4
       (JiBX_cartridge_jibxMungeAdapter.JiBX_cartridge_jibx_newinstance_1_2
        (adapter.mBindings, ctx), ctx);
      ctx.parsePastCurrentEndTag((String)null, "ext-bindings");
      ctx.popObject();
      return adapter;
   }

   /**
    * Writes the bindings inside <ext-bindings>, which is the wrapper the matching reader expects.
    */
   public static  void JiBX_adapter_extension_config_marshal_1_0
    (Adapter adapter,
     MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(adapter);
      MarshallingContext ctx3 = ctx.startTag(0, "ext-bindings");
      JiBX_cartridge_jibxMungeAdapter.JiBX_cdt_config_marshal_1_4
       (adapter.mBindings, ctx);
      ctx3.endTag(0, "ext-bindings");
      ctx.popObject();

   }
}
