/*
 * Reads and writes a Component as a "component" element holding attributes and child content. The
 * unmarshal order is fixed: find the start tag, let the Component (passed in or newly created)
 * read its attributes, step past the start tag, let it read its children, then step past the end
 * tag. marshal writes the same parts in the same order, closing the start tag for content before
 * the children and ending with the end tag.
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
public class JiBX_cartridge_jibxComponent_access implements IUnmarshaller, IMarshaller {

    public JiBX_cartridge_jibxComponent_access() {
    }

    public final boolean isExtension(int mapping) {
        // Any mapping number yields true.
        return true;
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        Component inst;

        // check if object already exists for extension mapping
        if (obj == null) {
            inst = Component.JiBX_cartridge_jibx_newinstance_1_0(ctx);
        } else {
            inst = (Component)obj;
        }
        ctx.parseToStartTag(null, "component");
        inst = inst.JiBX_cartridge_jibx_unmarshalAttr_1_0(ctx);
        ctx.parsePastStartTag(null, "component");
        // Child content is read only after parsePastStartTag, since the attribute step needs the
        // parser still on the start tag.
        inst = inst.JiBX_cartridge_jibx_unmarshal_1_0(ctx);
        ctx.parsePastCurrentEndTag(null, "component");
        return inst;
    }

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "component");
    }

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)ictx;
        Component inst = (Component)obj;
        ctx.startTagAttributes(0, "component");
        inst.JiBX_cartridge_jibx_marshalAttr_1_0(ctx);
        ctx.closeStartContent();
        inst.JiBX_cartridge_jibx_marshal_1_0(ctx);
        ctx.endTag(0, "component");
    }
}
