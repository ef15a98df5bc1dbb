/*
 * Reads and writes the manifest element for Manifest. unmarshal makes a Manifest if none is given,
 * steps past the start tag and lets Manifest read its content. It then consumes the end tag.
 * marshal mirrors this by wrapping Manifest's content writer in a start tag and an end tag.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cartridge_jibxManifest_access implements IUnmarshaller, IMarshaller {

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // Matches only a manifest element with no namespace.
        return ctx.isAt(null, "manifest");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        // A supplied object is reused, as when Manifest.unmarshal passes itself in.
        if (obj == null) {
            obj = Manifest.JiBX_cartridge_jibx_newinstance_1_0((UnmarshallingContext)ctx);
        }
        Manifest objn = (Manifest)obj;
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "manifest");
        // The reader returns the instance it filled, so the result is kept.
        objn = objn.JiBX_cartridge_jibx_unmarshal_1_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "manifest");
        return objn;
    }

    public final void marshal(Object obj, IMarshallingContext mctx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)mctx;
        Manifest objn = (Manifest)obj;
        ctx.startTag(0, "manifest");
        objn.JiBX_cartridge_jibx_marshal_1_0(ctx);
        ctx.endTag(0, "manifest");
    }

    /**
     * Answers true for every mapping index.
     */
    public final boolean isExtension(int mapping) {
        return true;
    }
}
