/*
 * Reads and writes a BindingItem as an empty "file" element whose fields are all attributes.
 * unmarshal moves to the start tag, reuses the passed object or creates one, and has BindingItem
 * read its attributes before stepping past the start and end tags. marshal mirrors that by writing
 * the attributes and closing the tag as empty. isPresent matches any "file" start tag, the same
 * element name the CartFile binding checks.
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
public class JiBX_cartridge_jibxBindingItem_access implements IUnmarshaller, IMarshaller {

    public JiBX_cartridge_jibxBindingItem_access() {
    }

    public final boolean isExtension(int mapping) {
        // Only mappings 12 and 9 yield true; for example, isExtension(10) falls to the default and
        // returns false.
        switch (mapping) {
            case 12:
            case 9:
                return true;
            default:
                return false;
        }
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        BindingItem inst;

        // check if object already exists for extension mapping
        if (obj == null) {
            inst = BindingItem.JiBX_cartridge_jibx_newinstance_2_0(ctx);
        } else {
            inst = (BindingItem)obj;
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
        BindingItem inst = (BindingItem)obj;
        ctx.startTagAttributes(0, "file");
        inst.JiBX_cartridge_jibx_marshalAttr_2_0(ctx);
        ctx.closeStartEmpty();
    }
}
