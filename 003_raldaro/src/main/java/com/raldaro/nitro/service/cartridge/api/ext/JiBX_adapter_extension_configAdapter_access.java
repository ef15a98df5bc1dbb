/*
 * Reads and writes an Adapter as an <adapter> element for the adapter-extension-config binding. It
 * reuses Adapter's cdt-config hooks to create the object and handle the "type" attribute, but uses
 * the adapter-extension content hooks, so the element's children sit inside <ext-bindings>.
 */
package com.raldaro.nitro.service.cartridge.api.ext;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_adapter_extension_configAdapter_access implements IUnmarshaller, IMarshaller {


   /**
    * Construct mapping access instance.
    */
   public JiBX_adapter_extension_configAdapter_access() {
   }

   // Direct implementation of unmarshalling interface
   public final boolean isPresent(IUnmarshallingContext ictx)
    throws org.jibx.runtime.JiBXException {
      // Lets a caller check that the parser is at an <adapter> start tag before it calls
      // unmarshal.
      return ictx.isAt(null, "adapter");
   }

   public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
    throws org.jibx.runtime.JiBXException {
      UnmarshallingContext ctx = (UnmarshallingContext)ictx;
      Adapter objt;
      // A null obj creates a new Adapter; otherwise the given object is cast and filled.
      objt = obj == null ?
       Adapter.JiBX_cdt_config_newinstance_1_0
       (null, ctx) : (Adapter)obj;
      // Attributes can only be read while positioned on the start tag, so the steps run as: move
      // to the tag, read "type", then step past it into the content.
      ctx.parseToStartTag((String)null, "adapter");
      objt = Adapter.JiBX_cdt_config_unmarshalAttr_1_0(objt, ctx);
      ctx.parsePastStartTag((String)null, "adapter");
      objt = Adapter.JiBX_adapter_extension_config_unmarshal_1_0(objt, ctx);
      ctx.parsePastCurrentEndTag((String)null, "adapter");
      return objt;
   }

   // Direct implementation of marshalling interface
   public final void marshal(Object obj, IMarshallingContext ictx)
    throws org.jibx.runtime.JiBXException {
      MarshallingContext ctx = (MarshallingContext)ictx;
      // switch to namespace-aware handling
      ictx.pushNamespaces("com.raldaro.nitro.service.cartridge.api.ext.JiBX_adapter_extension_configFactory");
      Adapter objt = (Adapter)obj;
      ctx.startTagAttributes(0, "adapter");
      Adapter.JiBX_cdt_config_marshalAttr_1_0(objt, ctx);
      // Ends the start tag but leaves the element open so the <ext-bindings> child can follow.
      ctx.closeStartContent();
      Adapter.JiBX_adapter_extension_config_marshal_1_0(objt, ctx);
      ctx.endTag(0, "adapter");
      ictx.popNamespaces();
   }

   // Base name and namespace validation
   public final boolean isExtension(String uri) {
      // True only for the exact Adapter class name; the ternary returns the same value as equals.
      return (uri.equals("com.raldaro.nitro.service.cartridge.api.ext.Adapter")) ?
       true : false;
   }
}
