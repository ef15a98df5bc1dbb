/*
 * Reads and writes a Cartridge as a "cartridge" element with both attributes and nested content.
 * unmarshal reuses the passed object or creates one, and has the Cartridge read its attributes
 * while the parser sits on the start tag. It then steps past that tag and has the Cartridge read
 * the child content before moving past the end tag. marshal follows the same order: attributes,
 * closing the start tag for content, children, then the end tag.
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
public class JiBX_cartridge_jibxCartridge_access implements IUnmarshaller, IMarshaller {

    public JiBX_cartridge_jibxCartridge_access() {
    }

    public final boolean isExtension(int mapping) {
        // Returns true whatever mapping number is passed.
        return true;
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        Cartridge inst;

        // check if object already exists for extension mapping
        if (obj == null) {
            inst = Cartridge.JiBX_cartridge_jibx_newinstance_1_0(ctx);
        } else {
            inst = (Cartridge)obj;
        }
        ctx.parseToStartTag(null, "cartridge");
        inst = inst.JiBX_cartridge_jibx_unmarshalAttr_1_0(ctx);
        ctx.parsePastStartTag(null, "cartridge");
        inst = inst.JiBX_cartridge_jibx_unmarshal_1_0(ctx);
        ctx.parsePastCurrentEndTag(null, "cartridge");
        return inst;
    }

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "cartridge");
    }

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)ictx;
        Cartridge inst = (Cartridge)obj;
        ctx.startTagAttributes(0, "cartridge");
        inst.JiBX_cartridge_jibx_marshalAttr_1_0(ctx);
        // Attributes must be written before this call, because once the start tag is closed only
        // content can follow.
        ctx.closeStartContent();
        inst.JiBX_cartridge_jibx_marshal_1_0(ctx);
        ctx.endTag(0, "cartridge");
    }
}
