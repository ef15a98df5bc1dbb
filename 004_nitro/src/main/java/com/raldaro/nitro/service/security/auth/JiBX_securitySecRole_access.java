/*
 * Reads and writes a SecRole as a sec-role XML element for the JiBX runtime. A supplied target is
 * filled in place, otherwise a new SecRole is built. The start tag, the object's own content and
 * the end tag are processed strictly in that order, in both directions.
 */
package com.raldaro.nitro.service.security.auth;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_securitySecRole_access implements IUnmarshaller, IMarshaller
{
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
    {
        // True only at a sec-role start tag that has no namespace.
        return ctx.isAt(null, "sec-role");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
                                   throws JiBXException
    {
        SecRole inst;
        // A null target triggers creation of a new SecRole; a non-null target must already be a
        // SecRole.
        if (obj == null) {
            inst = SecRole.JiBX_security_newinstance_2_0((UnmarshallingContext)ctx);
        } else {
            inst = (SecRole)obj;
        }
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "sec-role");
        // Reads the element body into inst. This must come after the start tag and before the end
        // tag are consumed.
        inst = inst.JiBX_security_unmarshal_2_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "sec-role");
        return inst;
    }

    public final void marshal(Object obj, IMarshallingContext ictx)
                                   throws JiBXException
    {
        SecRole inst = (SecRole)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        ctx.startTag(0, "sec-role");
        inst.JiBX_security_marshal_2_0(ctx);
        ctx.endTag(0, "sec-role");
    }

    public final boolean isExtension(int index)
    {
        // Exactly two indexes match, 30 and 31; for example, 30 - 30 = 0 gives true.
        return index - 30 == 0 || index - 31 == 0;
    }
}
