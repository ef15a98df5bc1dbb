/*
 * Reads and writes a SecJaasLdapConfig as an XML element named sec-ldap-config for the JiBX
 * runtime. Reading builds a new config or fills the one passed in, then consumes the start tag,
 * the content and the end tag in that order. The config's own JiBX methods read and write the
 * nested settings.
 */
package com.raldaro.nitro.service.security.auth;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_securitySecJaasLdapConfig_access implements IUnmarshaller, IMarshaller
{
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
    {
        // True only when the parser is positioned on a sec-ldap-config start tag with no
        // namespace.
        return ctx.isAt(null, "sec-ldap-config");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
                                   throws JiBXException
    {
        SecJaasLdapConfig inst;
        // With no target object a fresh config is created; a non-null obj must be a
        // SecJaasLdapConfig.
        if (obj == null) {
            inst = SecJaasLdapConfig.JiBX_security_newinstance_2_0((UnmarshallingContext)ctx);
        } else {
            inst = (SecJaasLdapConfig)obj;
        }
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "sec-ldap-config");
        // The content must be read between the two tag steps; reordering them would leave the
        // parser on the wrong event.
        inst = inst.JiBX_security_unmarshal_2_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "sec-ldap-config");
        return inst;
    }

    public final void marshal(Object obj, IMarshallingContext ictx)
                                   throws JiBXException
    {
        SecJaasLdapConfig inst = (SecJaasLdapConfig)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        ctx.startTag(0, "sec-ldap-config");
        inst.JiBX_security_marshal_2_0(ctx);
        ctx.endTag(0, "sec-ldap-config");
    }

    public final boolean isExtension(int index)
    {
        // True for indexes 26 and 27 only; SecJaasLdapConfig reports 26 from JiBX_getIndex, so 26
        // - 26 = 0 matches.
        return index - 26 == 0 || index - 27 == 0;
    }
}
