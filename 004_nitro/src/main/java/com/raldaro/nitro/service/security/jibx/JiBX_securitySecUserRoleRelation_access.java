/*
 * Reads and writes the sec-user-role-rel XML element through the JiBX runtime. It handles only
 * that element's start and end tags and hands the content between them to SecUserRoleRelation's
 * JiBX_security_unmarshal_1_0 and JiBX_security_marshal_1_0.
 */
package com.raldaro.nitro.service.security.jibx;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_securitySecUserRoleRelation_access implements IUnmarshaller, IMarshaller
{
    
    /**
     * True only when the parser is at a sec-user-role-rel start tag that has no namespace.
     */
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt(null, "sec-user-role-rel");
    }
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        SecUserRoleRelation inst;
        // A null obj gets an instance from SecUserRoleRelation's factory method; any other object
        // is cast and reused.
        if(obj == null) {
            inst = SecUserRoleRelation.
                JiBX_security_newinstance_1_0(ctx);
        } else {
            inst = (SecUserRoleRelation)obj;
        }
        ctx.parsePastStartTag(null, "sec-user-role-rel");
        // The returned instance, not the original one, is what unmarshal hands back, after the end
        // tag has been consumed.
        inst = inst.JiBX_security_unmarshal_1_0(ctx);
        ctx.parsePastCurrentEndTag(null, "sec-user-role-rel");
        return inst;
    }

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)ictx;
        SecUserRoleRelation inst = (SecUserRoleRelation)obj;
        ctx.startTag(0, "sec-user-role-rel");
        inst.JiBX_security_marshal_1_0(ctx);
        ctx.endTag(0, "sec-user-role-rel");
    }

    public final boolean isExtension(int index) {
        return true;
    }
    
}
