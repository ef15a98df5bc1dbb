/*
 * Reads and writes one Binding as an empty ext-config element that carries type, name and file
 * attributes, using Binding's adapter-extension attribute methods. Unmarshalling fills the Binding
 * passed in, or creates a new one when given null.
 */
package com.raldaro.nitro.service.cartridge.api.ext;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_adapter_extension_configBinding_access implements IUnmarshaller, IMarshaller
{
    //** begin unmarshalling ext-config **//
    @SuppressWarnings("unchecked")
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException
    {
        // Lets a caller check that the parser is at an ext-config element before asking unmarshal
        // to read one.
        return ictx.isAt(null, "ext-config");
    }

    @SuppressWarnings("unchecked")
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        Binding inst;

        UnmarshallingContext ctx = (UnmarshallingContext) ictx;
        if (obj == null)
        {
            inst = Binding.JiBX_cdt_config_newinstance_1_0(ctx);
        }
        else
        {
            inst = (Binding) obj;
        }
        ctx.parseToStartTag(null, "ext-config");
        inst = inst.JiBX_adapter_extension_config_unmarshalAttr_1_0(ctx);
        // Moves past the start tag and then straight past its end tag, so no child content of
        // ext-config reaches the Binding.
        ctx.parsePastStartTag(null, "ext-config");
        ctx.parsePastCurrentEndTag(null, "ext-config");
        return inst;
    }

    //** begin marshalling ext-config **//
    @SuppressWarnings("unchecked")
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        Binding inst = (Binding) obj;
        MarshallingContext ctx = (MarshallingContext) ictx;
        ctx.startTagAttributes(0, "ext-config");
        inst.JiBX_adapter_extension_config_marshalAttr_1_0(ctx);
        // Closes the start tag as an empty element, since ext-config carries only attributes.
        ctx.closeStartEmpty();
    }

    public final boolean isExtension(int index)
    {
        return true;
    }
}
