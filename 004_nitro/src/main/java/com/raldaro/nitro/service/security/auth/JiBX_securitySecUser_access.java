/*
 * Reads and writes a SecUser as a sec-user XML element for the JiBX runtime. Unmarshalling fills a
 * supplied SecUser or a new one, consuming the start tag, the body and the end tag in order.
 * Marshalling writes the same three parts, with SecUser supplying the body.
 */
package com.raldaro.nitro.service.security.auth;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_securitySecUser_access implements IUnmarshaller, IMarshaller
{
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
    {
        // True only when the next element is sec-user with no namespace.
        return ctx.isAt(null, "sec-user");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
                                   throws JiBXException
    {
        SecUser inst;
        // A null obj causes a new SecUser to be created; a non-null obj must be a SecUser.
        if (obj == null) {
            inst = SecUser.JiBX_security_newinstance_2_0((UnmarshallingContext)ctx);
        } else {
            inst = (SecUser)obj;
        }
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "sec-user");
        // Returns the filled instance. The closing tag can be consumed only once the body has been
        // read.
        inst = inst.JiBX_security_unmarshal_2_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "sec-user");
        return inst;
    }

    public final void marshal(Object obj, IMarshallingContext ictx)
                                   throws JiBXException
    {
        SecUser inst = (SecUser)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        ctx.startTag(0, "sec-user");
        inst.JiBX_security_marshal_2_0(ctx);
        ctx.endTag(0, "sec-user");
    }

    public final boolean isExtension(int index)
    {
        // True for 24 and 25 only; for example, 25 gives 25 - 24 = 1 and 25 - 25 = 0, so the
        // result is true.
        return index - 24 == 0 || index - 25 == 0;
    }
}
