/*
 * Reads and writes a Binding as a cdt-config element that carries only attributes, using Binding's
 * static JiBX_cdt_config methods for the attribute values.
 */
package com.raldaro.nitro.service.cartridge.api.ext;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cdt_configBinding_access implements IUnmarshaller, IMarshaller  {
    
    public JiBX_cdt_configBinding_access() {}
    
    public final boolean isExtension(final String mapping) {
        // True only for the exact name of Binding; a null mapping throws NullPointerException.
        if (mapping.equals("com.raldaro.nitro.service.cartridge.api.ext.Binding")) return true;
        else return false;
    }
    
    public final boolean isPresent(final IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "cdt-config");
    }
    
    public final Object unmarshal(Object obj, final IUnmarshallingContext ctx) throws JiBXException
    {
        if (obj == null) obj = (Object)com.raldaro.nitro.service.cartridge.api.ext.Binding.JiBX_cdt_config_newinstance_1_0(null, (UnmarshallingContext)ctx);
        final Binding binding = (Binding)obj;
        ((UnmarshallingContext)ctx).parseToStartTag(null, "cdt-config");
        // Only attributes are read: the parser goes past the start tag and straight past the end
        // tag, with no content step between.
        final Binding result = Binding.JiBX_cdt_config_unmarshalAttr_1_0(binding, (UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "cdt-config");
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "cdt-config");
        return result;
    }
    
    public final void marshal(final Object obj, final IMarshallingContext ctx) throws JiBXException {
        // Uses the namespace set of JiBX_cdt_configFactory, where index 0, passed to
        // startTagAttributes, is the empty namespace.
        ctx.pushNamespaces("com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configFactory");
        final Binding binding = (Binding)obj;
        ((MarshallingContext)ctx).startTagAttributes(0, "cdt-config");
        Binding.JiBX_cdt_config_marshalAttr_1_0(binding, (MarshallingContext)ctx);
        ((MarshallingContext)ctx).closeStartEmpty();
        ctx.popNamespaces();
    }
}
