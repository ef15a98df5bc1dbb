/*
 * Reads and writes a SecGroup as a sec-group XML element for the JiBX runtime. Reading either
 * builds a new SecGroup or fills the object passed in, then consumes the start tag, the content
 * and the end tag in that order. The content itself is read and written by SecGroup's own JiBX
 * methods.
 */
package com.raldaro.nitro.service.security.auth;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_securitySecGroup_access implements IUnmarshaller, IMarshaller
{
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
    {
        // True only when the parser sits on a sec-group start tag with no namespace.
        return ctx.isAt(null, "sec-group");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
                                   throws JiBXException
    {
        SecGroup inst;
        // A null obj means there is no target yet, so a new SecGroup is created; any other object
        // must be a SecGroup or the cast fails.
        if (obj == null) {
            inst = SecGroup.JiBX_security_newinstance_2_0((UnmarshallingContext)ctx);
        } else {
            inst = (SecGroup)obj;
        }
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "sec-group");
        // The content reader returns the instance it filled. The end tag can be consumed only
        // after all child content has been read.
        inst = inst.JiBX_security_unmarshal_2_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "sec-group");
        return inst;
    }

    public final void marshal(Object obj, IMarshallingContext ictx)
                                   throws JiBXException
    {
        SecGroup inst = (SecGroup)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        ctx.startTag(0, "sec-group");
        inst.JiBX_security_marshal_2_0(ctx);
        ctx.endTag(0, "sec-group");
    }

    public final boolean isExtension(int index)
    {
        // Accepts exactly 28 and 29; for example, 29 gives 29 - 29 = 0, so the result is true.
        // SecGroup reports 28 from JiBX_getIndex.
        return index - 28 == 0 || index - 29 == 0;
    }
}
