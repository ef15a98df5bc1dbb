/*
 * Reads and writes an Adapter as an adapter element. Its type attribute comes from Adapter's
 * shared attribute methods, and its content is the ext-bindings list. Unmarshalling fills the
 * Adapter passed in, or creates a new one when given null.
 */
package com.raldaro.nitro.service.cartridge.api.ext;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_adapter_extension_configAdapter_access implements IUnmarshaller, IMarshaller
{
    //** begin unmarshalling adapter **//
    @SuppressWarnings("unchecked")
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
    {
        return ictx.isAt(null, "adapter");
    }

    @SuppressWarnings("unchecked")
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        Adapter inst;

        UnmarshallingContext ctx = (UnmarshallingContext) ictx;
        if (obj == null)
        {
            inst = Adapter.JiBX_cdt_config_newinstance_1_0(ctx);
        }
        else
        {
            inst = (Adapter) obj;
        }
        // Stops at the start tag without consuming it, so the attributes can be read before
        // stepping into the content.
        ctx.parseToStartTag(null, "adapter");
        inst = inst.JiBX_cdt_config_unmarshalAttr_1_0(ctx);
        ctx.parsePastStartTag(null, "adapter");
        inst = inst.JiBX_adapter_extension_config_unmarshal_1_0(ctx);
        ctx.parsePastCurrentEndTag(null, "adapter");
        return inst;
    }

    //** begin marshalling adapter **//
    @SuppressWarnings("unchecked")
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        Adapter inst = (Adapter) obj;
        MarshallingContext ctx = (MarshallingContext) ictx;
        // Attributes must be written between startTagAttributes and closeStartContent; the
        // ext-bindings child follows once the start tag is closed.
        ctx.startTagAttributes(0, "adapter");
        inst.JiBX_cdt_config_marshalAttr_1_0(ctx);
        ctx.closeStartContent();
        inst.JiBX_adapter_extension_config_marshal_1_0(ctx);
        ctx.endTag(0, "adapter");
    }

    public final boolean isExtension(int index)
    {
        return true;
    }
}
