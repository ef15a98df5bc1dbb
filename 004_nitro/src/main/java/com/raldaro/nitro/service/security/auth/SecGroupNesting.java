/*
 * Pairs a group UUID with a child group UUID and lets the pair be read and written as XML through
 * JiBX. Reading pushes the object onto the context as a tracked object, fills it and pops it.
 * Writing frames the content the same way. Both the marshaller and the unmarshaller are looked up
 * by index 32, the value JiBX_getIndex reports.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecGroupNesting;
import com.raldaro.nitro.util.annotation.Hibernated;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

@Hibernated
public class SecGroupNesting
    extends BaseSecGroupNesting
    implements IUnmarshallable, IMarshallable
{
    /**
     * Lists the two binding factories that reference this class, with '|' around each name.
     */
    public static final String JiBX_bindingList = 
        "|com.raldaro.nitro.service.security.auth.JiBX_securityFactory|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
    
    private static final long serialVersionUID = 1L;

    public SecGroupNesting()
    {
    }

    /**
     * Both values are plain Strings, so swapping the parent and child arguments still compiles but
     * reverses the pairing.
     */
    public SecGroupNesting(String groupUuid, String childGroupUuid)
    {
        super(groupUuid, childGroupUuid);
    }

    @Override
    public String toString()
    {
        // Labels the child value as childGrpUuid, a shorter label than its getter's name.
        String s = this.getClass().getSimpleName() + "[" + "groupUuid: " + this.getGroupUuid() + ", " + "childGrpUuid: "
                + this.getChildGroupUuid() + "]";

        return s;
    }

    // JiBX 

    public static SecGroupNesting JiBX_security_newinstance_2_0(UnmarshallingContext ctx)
                                                   throws JiBXException
    {
        // Used when no target object is supplied; ctx is ignored and an empty instance is
        // returned.
        return new SecGroupNesting();
    }


    public final SecGroupNesting JiBX_security_unmarshal_2_0(UnmarshallingContext ctx)
                              throws JiBXException
    {
        // The tracked push lets the context see this object as current while
        // JiBX_security_unmarshal_1_0 fills it, and popObject must follow.
        ctx.pushTrackedObject(this);

        JiBX_security_unmarshal_1_0(ctx);

        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        // Hands this object to the unmarshaller registered under index 32.
        ctx.getUnmarshaller(32).unmarshal(this, ctx);
    }

    public final void JiBX_security_marshal_2_0(MarshallingContext ctx)
                     throws JiBXException
    {
        ctx.pushObject(this);
        // The content writer runs with this object pushed as current; the pop afterwards keeps the
        // context stack balanced.
        JiBX_security_marshal_1_0(ctx);
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        // Finds the marshaller for index 32 by this class name and lets it write this object.
        ctx.getMarshaller(32, "com.raldaro.nitro.service.security.auth.SecGroupNesting").marshal(this, ctx);
    }

    public int JiBX_getIndex()
    {
        return 32;
    }

}
