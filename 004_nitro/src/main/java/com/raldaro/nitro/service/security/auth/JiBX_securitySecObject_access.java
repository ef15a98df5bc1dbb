/*
 * Reads and writes a SecObject as a sec-object XML element through the JiBX runtime. Unmarshalling
 * creates a SecObject or reuses the one given, consumes the start tag, lets the object read its
 * own content, and consumes the end tag. Marshalling writes the tags around the object's own
 * content writer.
 */
package com.raldaro.nitro.service.security.auth;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_securitySecObject_access implements IUnmarshaller, IMarshaller
{
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
    {
        // Tells the caller whether a sec-object element with no namespace starts at the parser's
        // current position.
        return ctx.isAt(null, "sec-object");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
                                   throws JiBXException
    {
        SecObject inst;
        // Reuses a supplied target; otherwise a new SecObject is obtained from its static factory
        // method.
        if (obj == null) {
            inst = SecObject.JiBX_security_newinstance_2_0((UnmarshallingContext)ctx);
        } else {
            inst = (SecObject)obj;
        }
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "sec-object");
        // The result of the content reader replaces inst; the closing tag is consumed only after
        // the content has been read.
        inst = inst.JiBX_security_unmarshal_2_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "sec-object");
        return inst;
    }

    public final void marshal(Object obj, IMarshallingContext ictx)
                                   throws JiBXException
    {
        SecObject inst = (SecObject)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        ctx.startTag(0, "sec-object");
        inst.JiBX_security_marshal_2_0(ctx);
        ctx.endTag(0, "sec-object");
    }

    public final boolean isExtension(int index)
    {
        // Matches indexes 39 and 40 and nothing else; for example, 41 gives 41 - 39 = 2 and 41 -
        // 40 = 1, so the result is false.
        return index - 39 == 0 || index - 40 == 0;
    }
}
