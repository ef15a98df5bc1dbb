/*
 * Reads and writes the sec-role-obj-perm XML element for SecRoleObjectPerm through the JiBX
 * runtime. This class consumes or writes only the surrounding tags, and the SecRoleObjectPerm
 * methods it calls handle the five child elements between them.
 */
package com.raldaro.nitro.service.security.jibx;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_securitySecRoleObjectPerm_access implements IUnmarshaller, IMarshaller
{
    
    /**
     * Answers whether the parser is now at a sec-role-obj-perm start tag with no namespace.
     */
    public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        return ictx.isAt(null, "sec-role-obj-perm");
    }
    public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        SecRoleObjectPerm inst;
        // Without a target object a new one is made; a supplied object is reused and must be a
        // SecRoleObjectPerm.
        if(obj == null) {
            inst = SecRoleObjectPerm.
                JiBX_security_newinstance_1_0(ctx);
        } else {
            inst = (SecRoleObjectPerm)obj;
        }
        // The children can only be read once the start tag is passed, and the end tag is expected
        // right after the last child.
        ctx.parsePastStartTag(null, "sec-role-obj-perm");
        inst = inst.JiBX_security_unmarshal_1_0(ctx);
        ctx.parsePastCurrentEndTag(null, "sec-role-obj-perm");
        return inst;
    }

    public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        MarshallingContext ctx = (MarshallingContext)ictx;
        SecRoleObjectPerm inst = (SecRoleObjectPerm)obj;
        ctx.startTag(0, "sec-role-obj-perm");
        inst.JiBX_security_marshal_1_0(ctx);
        ctx.endTag(0, "sec-role-obj-perm");
    }

    public final boolean isExtension(int index) {
        return true;
    }
    
}
