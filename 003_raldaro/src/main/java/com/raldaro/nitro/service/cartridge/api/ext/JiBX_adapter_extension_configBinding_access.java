/*
 * Reads and writes a Binding as an empty <ext-config> element for the adapter-extension-config
 * binding. Reading creates or reuses the object, reads the type, name and file attributes, and
 * steps over the start and end tags without reading any child content. Writing emits the same
 * attributes and closes the element as self-closing.
 */
package com.raldaro.nitro.service.cartridge.api.ext;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_adapter_extension_configBinding_access implements IUnmarshaller, IMarshaller {


   /**
    * Construct mapping access instance.
    */
   public JiBX_adapter_extension_configBinding_access() {
   }

   // Direct implementation of unmarshalling interface
   public final boolean isPresent(IUnmarshallingContext ictx)
    throws org.jibx.runtime.JiBXException {
      // Reports whether the cursor is at an <ext-config> start tag.
      return ictx.isAt(null, "ext-config");
   }

   public final Object unmarshal(Object obj, IUnmarshallingContext ictx)
    throws org.jibx.runtime.JiBXException {
      UnmarshallingContext ctx = (UnmarshallingContext)ictx;
      Binding objt;
      // Reuses the object passed in, or creates a new Binding when obj is null.
      objt = obj == null ?
       Binding.JiBX_cdt_config_newinstance_1_0
       (null, ctx) : (Binding)obj;
      ctx.parseToStartTag((String)null, "ext-config");
      // This attribute reader takes "name" but not "agent-type"; "file" is required, while "type"
      // and "name" default to null.
      objt = Binding.JiBX_adapter_extension_config_unmarshalAttr_1_0(objt, ctx);
      ctx.parsePastStartTag((String)null, "ext-config");
      // No children are read, so the element is treated as having no content.
      ctx.parsePastCurrentEndTag((String)null, "ext-config");
      return objt;
   }

   // Direct implementation of marshalling interface
   public final void marshal(Object obj, IMarshallingContext ictx)
    throws org.jibx.runtime.JiBXException {
      MarshallingContext ctx = (MarshallingContext)ictx;
      // switch to namespace-aware handling
      ictx.pushNamespaces("com.raldaro.nitro.service.cartridge.api.ext.JiBX_adapter_extension_configFactory");
      Binding objt = (Binding)obj;
      ctx.startTagAttributes(0, "ext-config");
      Binding.JiBX_adapter_extension_config_marshalAttr_1_0(objt, ctx);
      // Writes <ext-config .../> as a self-closing tag, matching the reader, which expects no
      // content.
      ctx.closeStartEmpty();
      ictx.popNamespaces();
   }

   // Base name and namespace validation
   public final boolean isExtension(String uri) {
      // True only for the exact Binding class name.
      return (uri.equals("com.raldaro.nitro.service.cartridge.api.ext.Binding")) ?
       true : false;
   }
}
