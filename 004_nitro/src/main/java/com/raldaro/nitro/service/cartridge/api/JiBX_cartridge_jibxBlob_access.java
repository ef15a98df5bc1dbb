/*
 * Reads and writes a Blob as an empty "blob" element that keeps all its data in attributes.
 * unmarshal moves the parser to the start tag, then reuses the passed object or creates a Blob.
 * The Blob reads its own attributes before the parser steps past the start and end tags. marshal
 * opens the tag, has the Blob write its attributes, and closes it as empty, so no child content is
 * produced.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Direct JiBX binding class for cartridge.
 */
public class JiBX_cartridge_jibxBlob_access implements IUnmarshaller, IMarshaller {

    public JiBX_cartridge_jibxBlob_access() {
    }

    public final boolean isExtension(int mapping) {
        // True only for mappings 11 and 9; any other value, such as 12, returns false.
        switch (mapping) {
            case 11:
            case 9:
                return true;
            default:
                return false;
        }
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        Blob inst;

        // check if object already exists for extension mapping
        if (obj == null) {
            inst = Blob.JiBX_cartridge_jibx_newinstance_2_0(ctx);
        } else {
            inst = (Blob)obj;
        }
        ctx.parseToStartTag(null, "blob");
        inst = inst.JiBX_cartridge_jibx_unmarshalAttr_2_0(ctx);
        ctx.parsePastStartTag(null, "blob");
        ctx.parsePastCurrentEndTag(null, "blob");
        return inst;
    }

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "blob");
    }

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)ictx;
        Blob inst = (Blob)obj;
        ctx.startTagAttributes(0, "blob");
        inst.JiBX_cartridge_jibx_marshalAttr_2_0(ctx);
        ctx.closeStartEmpty();
    }
}
