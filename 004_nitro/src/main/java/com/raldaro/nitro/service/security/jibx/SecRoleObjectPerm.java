/*
 * Describes one permission that a role holds on an object (role id, object id, numeric access
 * level, access type and description) and maps it to and from XML with JiBX. The access class
 * consumes the sec-role-obj-perm tags and calls JiBX_security_unmarshal_1_0 or
 * JiBX_security_marshal_1_0, which both handle the five children in one fixed order. unmarshal and
 * marshal dispatch through binding index 34, the same value JiBX_getIndex returns.
 */
package com.raldaro.nitro.service.security.jibx;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class SecRoleObjectPerm implements IUnmarshallable, IMarshallable
{
    private String roleId;
    private String objId;
    /**
     * Boxed so that it can be null: it is null when the access-perm element is absent, and it is
     * then left out on marshalling.
     */
    private Integer accessPerm;
    private String accessType;
    private String permDesc;
    /**
     * JiBX's binding lookup reads this list to find a factory for this class; the entries are
     * separated by '|'.
     */
    public static final String JiBX_bindingList = 
        "|com.raldaro.nitro.service.security.auth.JiBX_securityFactory|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
    
    public SecRoleObjectPerm() {}
    
    /**
     * @return the accessPerm
     */ 
    public Integer getAccessPerm() {
        return accessPerm;
    }

    /**
     * @param accessPerm the accessPerm to set
     */
    public void setAccessPerm(Integer accessPerm) {
        this.accessPerm = accessPerm;
    }

    /**
     * @return the accessType
     */
    public String getAccessType() {
        return accessType;
    }

    /**
     * @param accessType the accessType to set
     */
    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    /**
     * @return the permDesc
     */
    public String getPermDesc() {
        return permDesc;
    }

    /**
     * @param permDesc the permDesc to set
     */
    public void setPermDesc(String permDesc) {
        this.permDesc = permDesc;
    }

    /**
     * @return the objId
     */
    public String getObjId() {
        return objId;
    }

    /**
     * @param objId the objId to set
     */
    public void setObjId(String objId) {
        this.objId = objId;
    }

    /**
     * @return the roleId
     */
    public String getRoleId() {
        return roleId;
    }

    /**
     * @param roleId the roleId to set
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public static SecRoleObjectPerm JiBX_security_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        return new SecRoleObjectPerm();
    }
    
    public final SecRoleObjectPerm JiBX_security_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        // Pushed so the context tracks this object while its children are parsed; popObject must
        // run afterwards to keep the context's stack balanced.
        ctx.pushTrackedObject(this);
        // Each element is optional and gives null when missing, but the parse is sequential, so
        // the XML must list role-id, object-id, access-perm, access-type and perm-desc in that
        // order.
        roleId = ctx.parseElementText(null, "role-id", null);
        objId = ctx.parseElementText(null, "object-id", null);
        String string = ctx.parseElementText(null, "access-perm", null);
        // Text "7" becomes Integer 7; text that is not numeric or is outside int range makes the
        // Integer constructor throw NumberFormatException, which is not caught here.
        accessPerm = (string == null) ? null : new Integer(string);
        accessType = ctx.parseElementText(null, "access-type", null);
        permDesc = ctx.parseElementText(null, "perm-desc", null);
        ctx.popObject();
        return this;
    }
    
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        ctx.getUnmarshaller(34).unmarshal(this, ctx);
    }
    
    public final void JiBX_security_marshal_1_0(MarshallingContext mctx) throws JiBXException
    {
        mctx.pushObject(this);
        // element returns the context so the calls can chain; only non-null fields are written, in
        // the order unmarshalling reads them.
        MarshallingContext ctx = mctx;
        if (roleId != null) {
            ctx = ctx.element(0, "role-id", roleId);
        }
        if (objId != null) {
            ctx = ctx.element(0, "object-id", objId);
        }
        if (accessPerm != null) {
            // Written as its decimal string, so 7 becomes "7", which the Integer parse above turns
            // back into 7.
            ctx = ctx.element(0, "access-perm", accessPerm.toString());
        }
        if (accessType != null) {
            ctx = ctx.element(0, "access-type", accessType);
        }
        if (permDesc != null) {
            ctx.element(0, "perm-desc", permDesc);
        }
        mctx.popObject();
    }
    
    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        ctx.getMarshaller(34, "com.raldaro.nitro.service.security.jibx.SecRoleObjectPerm").marshal(this, ctx);
    }
    
    public int JiBX_getIndex() {
        return 34;
    }
    
}
