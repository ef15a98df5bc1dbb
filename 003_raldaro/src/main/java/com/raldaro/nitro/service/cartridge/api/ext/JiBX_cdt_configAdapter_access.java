/*
 * Reads and writes an Adapter as an adapter element, handing attribute and content work to
 * Adapter's own static JiBX_cdt_config methods while this class moves the parser or writer around
 * them.
 */
package com.raldaro.nitro.service.cartridge.api.ext;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cdt_configAdapter_access implements IUnmarshaller, IMarshaller  {
    
    public JiBX_cdt_configAdapter_access() {}
    
    public final boolean isExtension(final String mapping) {
        // Matches only the exact name of Adapter; a null mapping throws NullPointerException
        // because equals is called on it.
        if (mapping.equals("com.raldaro.nitro.service.cartridge.api.ext.Adapter")) return true;
        else return false;
    }
    
    public final boolean isPresent(final IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "adapter");
    }
    
    public final Object unmarshal(Object obj, final IUnmarshallingContext ctx) throws JiBXException
    {
        // When no target object is passed in, a new Adapter is made for unmarshalling to fill.
        if (obj == null) obj = (Object)com.raldaro.nitro.service.cartridge.api.ext.Adapter.JiBX_cdt_config_newinstance_1_0(null, (UnmarshallingContext)ctx);
        final Adapter adapter = (Adapter)obj;
        ((UnmarshallingContext)ctx).parseToStartTag(null, "adapter");
        // Attributes must be read while the parser still sits on the start tag, before
        // parsePastStartTag moves into the content; each step passes on the object the previous
        // step returned.
        final Adapter withAttributes = Adapter.JiBX_cdt_config_unmarshalAttr_1_0(adapter, (UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "adapter");
        final Adapter result = Adapter.JiBX_cdt_config_unmarshal_1_0(withAttributes, (UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "adapter");
        return result;
    }
    
    public final void marshal(final Object obj, final IMarshallingContext ctx) throws JiBXException {
        // Namespaces pushed here are popped at the end of marshal, so the pair must stay balanced
        // around the element.
        ctx.pushNamespaces("com.raldaro.nitro.service.cartridge.api.ext.JiBX_cdt_configFactory");
        final Adapter adapter = (Adapter)obj;
        ((MarshallingContext)ctx).startTagAttributes(0, "adapter");
        Adapter.JiBX_cdt_config_marshalAttr_1_0(adapter, (MarshallingContext)ctx);
        ((MarshallingContext)ctx).closeStartContent();
        Adapter.JiBX_cdt_config_marshal_1_0(adapter, (MarshallingContext)ctx);
        ((MarshallingContext)ctx).endTag(0, "adapter");
        // Pops what pushNamespaces added at the start of marshal.
        ctx.popNamespaces();
    }
}
