/*
 * Reads and writes a Dependency as an empty "dependency" element whose data is all in attributes.
 * isPresent tests for that start tag. unmarshal then reuses the passed object or creates a
 * Dependency, which reads its own attributes before the parser moves past the start and end tags.
 * marshal opens the tag, has the Dependency write its attributes, and closes the tag as empty.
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
public class JiBX_cartridge_jibxDependency_access implements IUnmarshaller, IMarshaller {

    public JiBX_cartridge_jibxDependency_access() {
    }

    public final boolean isExtension(int mapping) {
        // True only for mappings 2 and 1; any other number, such as 9, falls to the default and
        // returns false.
        switch (mapping) {
            case 2:
            case 1:
                return true;
            default:
                return false;
        }
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        Dependency inst;

        // check if object already exists for extension mapping
        if (obj == null) {
            inst = Dependency.JiBX_cartridge_jibx_newinstance_2_0(ctx);
        } else {
            inst = (Dependency)obj;
        }
        ctx.parseToStartTag(null, "dependency");
        inst = inst.JiBX_cartridge_jibx_unmarshalAttr_2_0(ctx);
        ctx.parsePastStartTag(null, "dependency");
        ctx.parsePastCurrentEndTag(null, "dependency");
        return inst;
    }

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "dependency");
    }

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        // The cast requires the concrete MarshallingContext, so any other IMarshallingContext
        // implementation causes a ClassCastException here.
        MarshallingContext ctx = (MarshallingContext)ictx;
        Dependency inst = (Dependency)obj;
        ctx.startTagAttributes(0, "dependency");
        inst.JiBX_cartridge_jibx_marshalAttr_2_0(ctx);
        ctx.closeStartEmpty();
    }
}
