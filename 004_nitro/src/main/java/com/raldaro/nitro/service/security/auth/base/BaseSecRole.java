/*
 * Abstract persistent base for a role: id, name, description, a builtin flag and sets linking to
 * groups, users and resources, plus JiBX methods mapping id, name, description and the flag to the
 * elements id, role-name, role-desc and is-builtin. The flag lives twice, as BuiltinRole and as
 * RoleType 'T' or 'F'; the required-fields constructor and both unmarshal methods set them
 * together. Equality and ordering rest on id, and hashCode still works while id is null.
 */
package com.raldaro.nitro.service.security.auth.base;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;
import java.util.Set;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

@Hibernated
public abstract class BaseSecRole implements Comparable, Serializable {
    public BaseSecRole() { initialize(); }
    /** Constructor for primary key */
    public BaseSecRole(String Id) {
        this.Id = Id;
        hashCode = Integer.MIN_VALUE;
        initialize();
    }

    /** Constructor for required fields */
    public BaseSecRole(String Id, String roleName, String roleDesc, boolean builtinRole) {
        this.Id = Id;
        hashCode = Integer.MIN_VALUE;
        setRoleName(roleName);
        setRoleDesc(roleDesc);
        // The builtin flag is kept as RoleType 'T' or 'F' and in the BuiltinRole field.
        this.BuiltinRole = builtinRole;
        setRoleType(((builtinRole ? 'T' : 'F' )));
        initialize();
    }
    protected void initialize() {}
    private int hashCode = Integer.MIN_VALUE;
    private String Id;
    private String RoleName;
    private String RoleDesc;
    /**
     * Written by the JiBX unmarshal methods and the required-fields constructor, and read only by the marshal methods. RoleType is
     * the persistent form.
     */
    private boolean BuiltinRole;
    /**
     * setRoleType writes only this field; the marshal methods read BuiltinRole, so a change made
     * here alone does not reach the XML.
     */
    private char RoleType;
    private Set<SecGroup> SecGroups;
    private Set<SecUser> SecUsers;
    private Set<SecResource> SecResources;
    public String getId() { return Id; }
    public String getRoleName() { return this.RoleName; }
    public void setRoleName(String roleName) { this.RoleName = roleName; }
    public String getRoleDesc() { return this.RoleDesc; }
    public void setRoleDesc(String roleDesc) { this.RoleDesc = roleDesc; }
    public char getRoleType() { return this.RoleType; }
    public void setRoleType(char roleType) { this.RoleType = roleType; }
    public Set<SecGroup> getSecGroups() { return SecGroups; }
    public void setSecGroups(Set<SecGroup> secGroups) { SecGroups = secGroups; }
    public Set<SecResource> getSecResources() { return SecResources; }
    public void setSecResources(Set<SecResource> secResources) { SecResources = secResources; }
    public Set<SecUser> getSecUsers() { return SecUsers; }
    public void setSecUsers(Set<SecUser> secUsers) { SecUsers = secUsers; }

    /**
     * Override equals method
     */
    public boolean equals(Object obj) {
        if (null == obj) return false;
        if (!(obj instanceof SecRole)) return false;
        else {
            BaseSecRole secRole = (BaseSecRole)obj;
            // Two roles match only when both ids are set and equal by String.equals.
            if (null == this.getId() || null == secRole.getId()) return false;
            else return (this.getId().equals(secRole.getId()));
        }
    }
    public int hashCode() {
        // Falls back to the identity hash while Id is null.
        if (null == this.getId()) return super.hashCode();
        return this.getId().hashCode();
    }
    public int compareTo(Object obj) {
        // Orders by hashCode, highest first; while an id is null that is the identity hash, so
        // where such a role lands in a sort is not fixed by its data.
        if (obj.hashCode() > hashCode()) return 1;
        else if (obj.hashCode() < hashCode()) return -1;
        else return 0;
    }

    public String toString() {
        return super.toString();
    }
    /**
     * Pipe-delimited, with a leading and trailing '|', naming two binding factory classes.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.security.auth.JiBX_securityFactory|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    /**
     * Reads id, role-name, role-desc and is-builtin in the order the marshal methods write them;
     * each element is optional, a missing text element yields null and a missing is-builtin yields
     * false, after which RoleType is derived, so is-builtin true gives 'T'.
     */
    public final BaseSecRole JiBX_security_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        this.Id = ctx.parseElementText(null, "id", null);
        this.RoleName = ctx.parseElementText(null, "role-name", null);
        this.RoleDesc = ctx.parseElementText(null, "role-desc", null);
        this.BuiltinRole = ctx.parseElementBoolean(null, "is-builtin", false);
        this.RoleType = this.BuiltinRole ? 'T' : 'F';
        return this;
    }


    /**
     * Writes each text field only when non-null, in namespace index 0, and writes is-builtin only
     * when true; a false flag is left out and reads back as false from the unmarshal default.
     */
    public final void JiBX_security_marshal_1_0(MarshallingContext ctx) throws JiBXException
    {
        if (this.Id != null) {
            ctx.element(0, "id", this.Id);
        }
        if (this.RoleName != null) {
            ctx.element(0, "role-name", this.RoleName);
        }
        if (this.RoleDesc != null) {
            ctx.element(0, "role-desc", this.RoleDesc);
        }
        if (this.BuiltinRole) {
            ctx.element(0, "is-builtin", Utility.serializeBoolean(this.BuiltinRole));
        }
    }


    /**
     * Same parsing as version 1_0, but this role is pushed as a tracked object on the
     * unmarshalling context for the duration and popped before returning; the push and pop must
     * stay paired around the reads.
     */
    public final BaseSecRole JiBX_security_unmarshal_1_1(UnmarshallingContext ctx) throws JiBXException
    {
        ctx.pushTrackedObject(this);
        this.Id = ctx.parseElementText(null, "id", null);
        this.RoleName = ctx.parseElementText(null, "role-name", null);
        this.RoleDesc = ctx.parseElementText(null, "role-desc", null);
        this.BuiltinRole = ctx.parseElementBoolean(null, "is-builtin", false);
        this.RoleType = this.BuiltinRole ? 'T' : 'F';
        ctx.popObject();
        return this;
    }


    public final void JiBX_security_marshal_1_1(MarshallingContext ctx) throws JiBXException
    {
        // Makes this role the current object on the marshalling context while its elements are
        // written, with the same element rules as version 1_0; the popObject at the end must match
        // this push.
        ctx.pushObject(this);
        if (this.Id != null) {
            ctx.element(0, "id", this.Id);
        }
        if (this.RoleName != null) {
            ctx.element(0, "role-name", this.RoleName);
        }
        if (this.RoleDesc != null) {
            ctx.element(0, "role-desc", this.RoleDesc);
        }
        if (this.BuiltinRole) {
            ctx.element(0, "is-builtin", Utility.serializeBoolean(this.BuiltinRole));
        }
        ctx.popObject();
    }

}
