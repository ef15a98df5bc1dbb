/*
 * Reads and writes an Attribute as an empty "attr" element that carries its data only in
 * attributes. JiBX first asks isPresent whether the parser sits on an "attr" start tag, then calls
 * unmarshal. That method reuses a passed object or builds a new one, and lets Attribute fill its
 * own fields from the tag's attributes. marshal runs the reverse path: it opens the tag, has
 * Attribute write its attributes, and closes the tag as empty.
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
public class JiBX_cartridge_jibxAttribute_access implements IUnmarshaller, IMarshaller {

    public JiBX_cartridge_jibxAttribute_access() {
    }

    /**
     * Only mapping 6, the attribute mapping itself, counts; no other mapping extends this one.
     */
    public final boolean isExtension(int mapping) {
        return mapping == 6;
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        Attribute inst;

        // check if object already exists for extension mapping
        if (obj == null) {
            // A null obj means no existing instance was handed in, so Attribute's own factory
            // supplies a fresh one.
            inst = Attribute.JiBX_cartridge_jibx_newinstance_1_0(ctx);
        } else {
            inst = (Attribute)obj;
        }
        ctx.parseToStartTag(null, "attr");
        inst = inst.JiBX_cartridge_jibx_unmarshalAttr_1_0(ctx);
        ctx.parsePastStartTag(null, "attr");
        ctx.parsePastCurrentEndTag(null, "attr");
        return inst;
    }

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "attr");
    }

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)ictx;
        Attribute inst = (Attribute)obj;
        ctx.startTagAttributes(0, "attr");
        inst.JiBX_cartridge_jibx_marshalAttr_1_0(ctx);
        ctx.closeStartEmpty();
    }
}
