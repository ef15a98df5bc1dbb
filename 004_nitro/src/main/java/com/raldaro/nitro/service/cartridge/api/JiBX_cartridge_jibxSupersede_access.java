/*
 * Reads and writes the supersede element for Supersede as an element with content. unmarshal makes
 * a Supersede if none is given, steps past the start tag and lets Supersede read its content. It
 * then consumes the end tag. marshal writes the start tag, the content and the end tag in that
 * order.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cartridge_jibxSupersede_access implements IUnmarshaller, IMarshaller {

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // Matches only a supersede element with no namespace.
        return ctx.isAt(null, "supersede");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        if (obj == null) {
            obj = Supersede.JiBX_cartridge_jibx_newinstance_3_0((UnmarshallingContext)ctx);
        }
        Supersede objn = (Supersede)obj;
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "supersede");
        // The reader returns the filled instance, so the returned one is used.
        objn = objn.JiBX_cartridge_jibx_unmarshal_3_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "supersede");
        return objn;
    }

    public final void marshal(Object obj, IMarshallingContext mctx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)mctx;
        Supersede objn = (Supersede)obj;
        ctx.startTag(0, "supersede");
        objn.JiBX_cartridge_jibx_marshal_3_0(ctx);
        ctx.endTag(0, "supersede");
    }

    public final boolean isExtension(int mapping) {
        // Matches indexes 4 and 1. Index 1 is the Relationship mapping that Relationship's
        // baseMarshal requires.
        switch (mapping) {
            case 4:
            case 1:
                return true;
        }
        return false;
    }
}
