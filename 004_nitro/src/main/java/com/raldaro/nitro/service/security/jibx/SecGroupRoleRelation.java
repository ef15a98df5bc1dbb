/*
 * Pairs a group id with a role id and maps the pair to and from XML with JiBX. The access class
 * consumes the sec-group-role-rel tags and calls JiBX_security_unmarshal_1_0 or
 * JiBX_security_marshal_1_0 for the group-id and role-id children. unmarshal and marshal reach
 * that access class through binding index 37, which JiBX_getIndex also returns, so all three must
 * keep the same number.
 */
package com.raldaro.nitro.service.security.jibx;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class SecGroupRoleRelation implements IUnmarshallable, IMarshallable
{
    private String groupId;
    private String roleId;
    /**
     * JiBX's binding lookup reads this '|'-separated list of factory classes to find a factory
     * that knows this class.
     */
    public static final String JiBX_bindingList = 
        "|com.raldaro.nitro.service.security.auth.JiBX_securityFactory|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
    
    public SecGroupRoleRelation() {}
    
    public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String objId) {
		this.groupId = objId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public static SecGroupRoleRelation JiBX_security_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        return new SecGroupRoleRelation();
    }
    
    public final SecGroupRoleRelation JiBX_security_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        // Registers this object with the context while its children are parsed; the popObject call
        // below must pair with it.
        ctx.pushTrackedObject(this);
        // An absent element gives null, the default passed here; the elements are read in
        // sequence, so group-id must come before role-id.
        groupId = ctx.parseElementText(null, "group-id", null);
        roleId = ctx.parseElementText(null, "role-id", null);
        ctx.popObject();
        return this;
    }
    
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        ctx.getUnmarshaller(37).unmarshal(this, ctx);
    }
    
    public final void JiBX_security_marshal_1_0(MarshallingContext mctx) throws JiBXException
    {
        mctx.pushObject(this);
        MarshallingContext ctx = mctx;
        // A null field writes no element, so a null value reads back as null, and the write order
        // matches the order unmarshalling expects.
        if (groupId != null) {
        	ctx = ctx.element(0, "group-id", groupId);
        }
        if (roleId != null) {
            ctx.element(0, "role-id", roleId);
        }
        mctx.popObject();
    }
    
    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        ctx.getMarshaller(37, "com.raldaro.nitro.service.security.jibx.SecGroupRoleRelation").marshal(this, ctx);
    }
    
    public int JiBX_getIndex() {
        return 37;
    }
    
}
