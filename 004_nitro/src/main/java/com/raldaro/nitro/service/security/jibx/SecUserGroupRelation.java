/*
 * Links a user id to a group id and maps the pair to and from XML with JiBX. The access class
 * consumes the sec-user-group-rel tags and calls JiBX_security_unmarshal_1_0 or
 * JiBX_security_marshal_1_0 for the user-id and group-id children between them. unmarshal and
 * marshal find that access class through binding index 36, which JiBX_getIndex also reports, so
 * the three values must change together.
 */
package com.raldaro.nitro.service.security.jibx;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class SecUserGroupRelation implements IUnmarshallable, IMarshallable
{
    private String userId;
    private String groupId;
    /**
     * JiBX's binding lookup reads this '|'-separated list of factory classes when it looks for a
     * factory for this class.
     */
    public static final String JiBX_bindingList = 
        "|com.raldaro.nitro.service.security.auth.JiBX_securityFactory|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
    
    public SecUserGroupRelation() {}
    
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String objId) {
        this.groupId = objId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String roleId) {
        this.userId = roleId;
    }

    public static SecUserGroupRelation JiBX_security_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        return new SecUserGroupRelation();
    }
    
    public final SecUserGroupRelation JiBX_security_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        // Keeps this object on the context's stack while its children are read, and popObject
        // removes it again before returning.
        ctx.pushTrackedObject(this);
        // A missing element comes back as null; because the elements are read in sequence, user-id
        // must precede group-id.
        userId = ctx.parseElementText(null, "user-id", null);
        groupId = ctx.parseElementText(null, "group-id", null);
        ctx.popObject();
        return this;
    }
    
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        ctx.getUnmarshaller(36).unmarshal(this, ctx);
    }
    
    public final void JiBX_security_marshal_1_0(MarshallingContext mctx) throws JiBXException
    {
        mctx.pushObject(this);
        MarshallingContext ctx = mctx;
        // A null field writes no element, so reading the output back gives null for it again; the
        // write order matches the read order.
        if (userId != null) {
            ctx = ctx.element(0, "user-id", userId);
        }
        if (groupId != null) {
            ctx.element(0, "group-id", groupId);
        }
        mctx.popObject();
    }
    
    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        ctx.getMarshaller(36, "com.raldaro.nitro.service.security.jibx.SecUserGroupRelation").marshal(this, ctx);
    }
    
    public int JiBX_getIndex() {
        return 36;
    }
    
}
