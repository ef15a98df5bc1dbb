/*
 * Reads and writes a CartFile as an empty "file" element whose fields are attributes. isPresent
 * reports whether the parser sits on a "file" start tag, which the BindingItem binding also
 * matches. unmarshal reuses the passed object or makes a new CartFile, lets it read the tag's
 * attributes, then steps past the start and end tags. marshal writes those attributes back and
 * closes the tag as empty.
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
public class JiBX_cartridge_jibxCartFile_access implements IUnmarshaller, IMarshaller {

    public JiBX_cartridge_jibxCartFile_access() {
    }

    public final boolean isExtension(int mapping) {
        // Only mappings 10 and 9 give true; isExtension(11), for example, reaches the default and
        // returns false.
        switch (mapping) {
            case 10:
            case 9:
                return true;
            default:
                return false;
        }
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        CartFile inst;

        // check if object already exists for extension mapping
        if (obj == null) {
            inst = CartFile.JiBX_cartridge_jibx_newinstance_2_0(ctx);
        } else {
            inst = (CartFile)obj;
        }
        ctx.parseToStartTag(null, "file");
        inst = inst.JiBX_cartridge_jibx_unmarshalAttr_2_0(ctx);
        ctx.parsePastStartTag(null, "file");
        ctx.parsePastCurrentEndTag(null, "file");
        return inst;
    }

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "file");
    }

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)ictx;
        CartFile inst = (CartFile)obj;
        ctx.startTagAttributes(0, "file");
        inst.JiBX_cartridge_jibx_marshalAttr_2_0(ctx);
        // The start tag is closed as empty, so the element never gets child content on output.
        ctx.closeStartEmpty();
    }
}
