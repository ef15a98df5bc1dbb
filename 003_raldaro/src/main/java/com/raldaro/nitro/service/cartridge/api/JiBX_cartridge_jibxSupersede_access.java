/*
 * Maps Supersede objects to and from a supersede element, with the child content read and written
 * by Supersede's own static helpers. It also reports itself as an extension of Relationship, so
 * the abstract Relationship mapping accepts Supersede objects and elements.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cartridge_jibxSupersede_access
    implements IUnmarshaller, IMarshaller
{
    public JiBX_cartridge_jibxSupersede_access() {}
    
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "supersede");
    }
    
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        Supersede instance = null;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // A null obj makes a new instance; otherwise the given Supersede is filled in place.
        if (obj == null) instance = Supersede.JiBX_cartridge_jibx_newinstance_3_0(null, ctx);
        else instance = (Supersede)obj;
        // Unlike the plain relationship element, no attributes are read here; parsing moves past
        // the start tag straight to the child content.
        ctx.parsePastStartTag(null, "supersede");
        instance = Supersede.JiBX_cartridge_jibx_unmarshal_3_0(instance, ctx);
        ctx.parsePastCurrentEndTag(null, "supersede");
        return instance;
    }
    
    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        ictx.pushNamespaces("com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory");
        Supersede instance = (Supersede)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        // startTag and endTag bracket the child content written by the helper, so the element is
        // never emitted as an empty tag.
        ctx.startTag(0, "supersede");
        Supersede.JiBX_cartridge_jibx_marshal_3_0(instance, ctx);
        ctx.endTag(0, "supersede");
        ictx.popNamespaces();
    }
    
    public final boolean isExtension(String mapping) {
        // Matching the Relationship name lets Relationship's baseMarshal dispatch Supersede
        // objects here instead of throwing.
        return mapping.equals("com.raldaro.nitro.service.cartridge.api.Supersede")
                || mapping.equals("com.raldaro.nitro.service.cartridge.api.Relationship");
    }
}
