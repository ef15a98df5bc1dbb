/*
 * Maps an Attribute to and from an empty "attr" XML element for the JiBX runtime, with the
 * element's attributes handled by Attribute's static unmarshal and marshal helpers. Unmarshalling
 * creates an instance only when none is passed in, reads the attributes on the start tag, then
 * steps past the start and end tags; marshalling writes the element as a single self-closing tag.
 */
package com.raldaro.nitro.service.cartridge.api;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_cartridge_jibxAttribute_access implements IUnmarshaller, IMarshaller {

    public JiBX_cartridge_jibxAttribute_access() {
    }

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // True only when the parser stands on an "attr" start tag in no namespace, so the caller
        // can test before calling unmarshal.
        if (ctx.isAt(null, "attr")) {
            return true;
        } else {
            return false;
        }
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // unmarshal main instance structure
        if (obj == null) {
            obj = Attribute.JiBX_cartridge_jibx_newinstance_1_0(null, ctx);
        }
        Attribute obj1 = (Attribute)obj;

        // check element start
        ctx.parseToStartTag(null, "attr");
        // Attributes are read while the parser is still on the start tag, before parsePastStartTag
        // moves beyond it.
        obj1 = Attribute.JiBX_cartridge_jibx_unmarshalAttr_1_0(obj1, ctx);

        // end element start, process any nested elements or text, and end element
        ctx.parsePastStartTag(null, "attr");

        // end element
        ctx.parsePastCurrentEndTag(null, "attr");
        obj = obj1;
        return obj;
    }

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)ictx;
        ctx.pushNamespaces("com.raldaro.nitro.service.cartridge.api.JiBX_cartridge_jibxFactory");
        Attribute obj1 = (Attribute)obj;

        // start element
        ctx.startTagAttributes(0, "attr");
        Attribute.JiBX_cartridge_jibx_marshalAttr_1_0(obj1, ctx);
        ctx.closeStartEmpty();
        ctx.popNamespaces();
    }

    public final boolean isExtension(String uri) {
        if (uri.equals("com.raldaro.nitro.service.cartridge.api.Attribute")) {
            return true;
        } else {
            return false;
        }
    }
}
